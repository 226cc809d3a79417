/*
 * Holds a correction as four strings (type, object, value and a second value) with plain getters
 * and setters, and nothing here checks or interprets them.
 */
package ixmetec.chronicbrowser.worldmap;

public class Correction {


    private String sType;
    private String sObject;

    String sValue;

    /**
     * Leaves every field null until the setters are called.
     */
    public Correction() {

    }

    public Correction(String sType, String sObject, String sValue) {
        this.sType = sType;
        this.sObject = sObject;
        this.sValue = sValue;

    }

    public String getsType() {
        return sType;
    }

    public void setsType(String sType) {
        this.sType = sType;
    }

    public String getsObject() {
        return sObject;
    }

    public void setsObject(String sObject) {
        this.sObject = sObject;
    }

    public String getsValue() {
        return sValue;
    }

    public void setsValue(String sValue) {
        this.sValue = sValue;
    }

    /**
     * Neither constructor sets this field, so it stays null until setsValue2 is called.
     */
    String sValue2;

    public String getsValue2() {
        return sValue2;
    }

    public void setsValue2(String sValue2) {
        this.sValue2 = sValue2;
    }


}
