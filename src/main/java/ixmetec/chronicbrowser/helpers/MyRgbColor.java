/*
 * Produces a random lighter variant of a base RGB colour. invoke adds a random 1 to 25 to each
 * channel and clamps the result to 0..255. The is* getters return 0 until invoke has run, and each
 * call draws new values.
 */
package ixmetec.chronicbrowser.helpers;

public class MyRgbColor {
    private int sr;
    private int sg;
    private int sb;
    private int isr;
    private int isg;
    private int isb;

    public MyRgbColor(int sr, int sg, int sb) {
        this.sr = sr;
        this.sg = sg;
        this.sb = sb;
    }

    public int getIsr() {
        return isr;
    }

    public int getIsg() {
        return isg;
    }

    public int getIsb() {
        return isb;
    }

    public MyRgbColor invoke() {
        // Math.random() is in [0,1), so the cast yields 1..25; for example, base 240 plus 20 gives
        // 260, which is clamped to 255 below.
        isr = sr + (int) (Math.random() * 25 + 1);
        isg = sg + (int) (Math.random() * 25 + 1);
        isb = sb + (int) (Math.random() * 25 + 1);
        // Check if to high
        if (isr > 255)
            isr = 255;
        if (isg > 255)
            isg = 255;
        if (isb > 255)
            isb = 255;

        if (isr < 0)
            isr = 0;
        if (isg < 0)
            isg = 0;
        if (isb < 0)
            isb = 0;
        return this;
    }
}
