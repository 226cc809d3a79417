/*
 * Holds one drawable path with its styling strings, opacity, closed flag and two geometry
 * containers, the path and a pattern path, typed by T. Equality and hashing use only SID. Two
 * paths with the same SID are therefore equal whatever their geometry or style, and two with a
 * null SID are equal too. Classes are compared exactly, so a subclass instance never equals a
 * plain Cpath.
 */
package ixmetec.chronicbrowser;

import java.io.Serializable;
import java.util.Objects;

public class Cpath<T> implements Serializable {

    private final static long serialVersionUID = -4313731137053603415L;
    public String SID;

    /**
     * The style strings start empty, while SID starts null until setSID stores a value.
     */
    String sFadein = "";
    String sFadeout = "";
    String sText = "";

    String sShader = "";
    String sBlur = "";
    String sPattern = "";
    /**
     * Opacity defaults to 255; ChronicaBuffer overwrites it from the stream.
     */
    int iOpacity = 255;
    boolean bclosed = false;
    int iTextoffset = 0;
    /**
     * Default marker used when no fill has been set.
     */
    String sFill = "notdefined";
    String sStyle = "";
    String sStroke = "";
    String sStrokewidth = "";
    /**
     * Each Cpath starts with its own empty containers; setPath and setPathpattern replace those
     * instances.
     */
    public CustomPath<T> path = new CustomPath<>();
    public CustomPath<T> pathpattern = new CustomPath<>();

    public CustomPath<T> getPath() {
        return path;
    }

    public void setPath(CustomPath<T> path) {
        this.path = path;
    }

    public CustomPath<T> getPathpattern() {
        return pathpattern;
    }

    public void setPathpattern(CustomPath<T> pathpattern) {
        this.pathpattern = pathpattern;
    }

    public int getiOpacity() {
        return iOpacity;
    }

    public void setiOpacity(int iOpacity) {
        this.iOpacity = iOpacity;
    }

    public String getsPattern() {
        return sPattern;
    }

    public void setsPattern(String sPattern) {
        this.sPattern = sPattern;
    }

    public String getsBlur() {
        return sBlur;
    }

    public void setsBlur(String sBlur) {
        this.sBlur = sBlur;
    }

    public int getiTextoffset() {
        return iTextoffset;
    }

    public void setiTextoffset(int iTextoffset) {
        this.iTextoffset = iTextoffset;
    }

    public String getsShader() {
        return sShader;
    }

    public void setsShader(String sShader) {
        this.sShader = sShader;
    }

    public String getsFadein() {
        return sFadein;
    }

    public void setsFadein(String sFadein) {
        this.sFadein = sFadein;
    }

    public String getsFadeout() {
        return sFadeout;
    }

    public void setsFadeout(String sFadeout) {
        this.sFadeout = sFadeout;
    }

    public String getsText() {
        return sText;
    }

    public void setsText(String sText) {
        this.sText = sText;
    }

    public boolean isBclosed() {
        return bclosed;
    }

    public void setBclosed(boolean bclosed) {
        this.bclosed = bclosed;
    }

    public String getsFill() {
        return sFill;
    }

    public void setsFill(String sFill) {
        this.sFill = sFill;
    }

    public String getsStroke() {
        return sStroke;
    }

    public void setsStroke(String sStroke) {
        this.sStroke = sStroke;
    }

    public String getsStrokewidth() {
        return sStrokewidth;
    }

    public void setsStrokewidth(String sStrokewidth) {
        this.sStrokewidth = sStrokewidth;
    }

    public String getSID() {
        return SID;
    }

    /**
     * Changing SID changes equals and hashCode, so it must not be changed while the Cpath sits in
     * a hash-based collection.
     */
    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getsStyle() {
        return sStyle;
    }

    public void setsStyle(String sStyle) {
        this.sStyle = sStyle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cpath cpath = (Cpath) o;
        return Objects.equals(SID, cpath.SID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(SID);
    }
}
