/*
 * A Path subclass that adds no members, so it behaves exactly like Path.
 */
package ixmetec.chronicbrowser;

import android.graphics.Path;

public class CustomPathKryo extends Path {
}
