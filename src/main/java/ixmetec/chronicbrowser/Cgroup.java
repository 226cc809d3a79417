/*
 * A node with an ID, its own paths and nested child groups, forming a tree.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

class Cgroup {
    String SID;
    ArrayList<Cpath> alpathes = new ArrayList<>();
    ArrayList<Cgroup> algroups = new ArrayList<>();
}
