/*
 * Top-level holder of paths and groups, and groups can nest further groups.
 */
package ixmetec.chronicbrowser;

import java.util.ArrayList;

class Cmobject {
    ArrayList<Cpath> alpathes = new ArrayList<>();
    ArrayList<Cgroup> algroups = new ArrayList<Cgroup>();
}
