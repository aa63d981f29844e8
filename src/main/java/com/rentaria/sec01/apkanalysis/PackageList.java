/*
 * Stores dotted package names as a tree, with one node per name segment under a nameless root, so
 * shared prefixes share nodes and duplicates collapse. Only leaves count as packages: count and
 * the iterator see leaf paths only, so adding com.foo.bar turns an earlier com.foo into an inner
 * node that is no longer listed. removePackage cuts a whole subtree and then any ancestors left
 * childless. This keeps the rule that every non-root node has a leaf below it.
 */
package com.rentaria.sec01.apkanalysis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

///////////////////////////////////////////////////////////////////////
/*
* 패키지 이름들을 트리로 관리
*/
public class PackageList implements Iterable<String> {
    static class Entry {
        /**
         * Full dotted path from the root, for example com.foo for the node named foo under com.
         */
        public final String path;
        public final String name;
        /**
         * Set by addChild; only the root has none.
         */
        public Entry parent;
        /**
         * Created on the first addChild, so a leaf's list may be null; getNumChildren treats that
         * as zero.
         */
        private List<Entry> children;

        public Entry(String path, String name) {

            this.path = path;
            this.name = name;
        }

        public Entry findChild(String childName) {

            if (children != null) {
                for (Entry entry : children) {
                    if (entry.name.equals(childName)) {
                        return entry;
                    }
                }
            }

            return null;
        }

        public Entry addChild(Entry child) {
            child.parent = this;
            if (children == null) {
                children = new ArrayList<PackageList.Entry>();
            }

            children.add(child);
            return child;
        }

        /**
         * Compares by identity, since Entry doesn't override equals; a node that isn't a child is
         * ignored.
         */
        public void removeChild(Entry entry) {


            if (children != null)
                children.remove(entry);

        }

        public int getNumChildren() {
            return children != null ? children.size() : 0;
        }

        public Entry createChild(String name) {
            String path2 = name;
            // Children of the root get their bare name as path, because the root's path is empty.
            if (!path.isEmpty()) path2 = path + "." + name;
            Entry entry = new Entry(path2, name);
            return addChild(entry);
        }

        /**
         * Callers stay below getNumChildren, so children is non-null here.
         */
        public Entry getChild(int index) {
            return children.get(index);

        }
    }

    Entry root = new Entry("", "");

    public void addPackage(String p) {
        addPackage(root, p);
    }

    /**
     * 주어진 패키지 이름으로 찾아서 삭제. 경로 아래의 모든 말단 패키지를 제거한다.
     * 또한 위로 비어있게 된 상위 패키지들을 찾아서 삭제함
     *
     * @return true if package is found and removed, false otherwise.
     */
    public boolean removePackage(String p) {
        boolean removed = false;
        if (!p.isEmpty()) {
            // Matches the full path only and may return an inner node, in which case its whole
            // subtree goes.
            Entry t = findPackage(root, p);
            if (t != null) {
                if (t.parent != null) {
                    t.parent.removeChild(t);
                    t = t.parent;

                    // keep removing parent nodes, if they have no children
                    while (t != null && t.getNumChildren() == 0) {
                        // Stops at the first ancestor that still has children; the root has no
                        // parent and is never detached. Example: with com.a.x and com.b, removing
                        // com.a leaves com; removing com.b after that removes com too.
                        Entry tt = t;
                        t = t.parent;
                        if (t != null)
                            t.removeChild(tt);
                    }

                    // Reached for every found node, since only the root lacks a parent and the
                    // root can't be found.
                    removed = true;

                }
            }
        }

        return removed;
    }


    /**
     * 패키지 트리에서 특정 패키지 경로를 찾는다.
     */
    private Entry findPackage(Entry p, String packagePath) {
        Entry child;

        if (packagePath.isEmpty()) child = null;
        else {
            String childName = packagePath;
            String remainChildPath = "";
            // A dot at index 0 is not a split, so .foo is taken as one segment.
            int i = packagePath.indexOf('.');
            if (i > 0) {
                childName = packagePath.substring(0, i);
                remainChildPath = packagePath.substring(i + 1);
            }

            child = p.findChild(childName);
            if (child == null) child = null;
            else if (!remainChildPath.isEmpty()) child = findPackage(child, remainChildPath);
        }
        return child;
    }

    /**
     * 패키지 트리에 패키지 경로를 추가한다. 모든 경로 요소는 Entry 객체로 추가된다
     */
    private void addPackage(Entry p, String packagePath) {
        if (!packagePath.isEmpty()) {
            String childName = packagePath;
            String remainChildPath = "";
            // Splits on the first dot only and recurses on the rest, so com.foo.bar adds com, then
            // adds foo.bar under it.
            int i = packagePath.indexOf('.');
            if (i > 0) {
                childName = packagePath.substring(0, i);
                remainChildPath = packagePath.substring(i + 1);
            }

            Entry child = createChild(p, childName);
            addPackage(child, remainChildPath);
        }
    }

    /**
     * 부모 아래에 지정된 이름의 Entry 객체를 만들어 추가한다. 이때 만일
     * 같은 이름을 가지는 하위 항목이 이미 있다면, 그 항목이 반환된다.
     *
     * @param childName - 만들려는 노드의 이름.
     */
    private Entry createChild(Entry parent, String childName) {

        // Reusing an existing child is what merges shared prefixes and makes re-adding a package a
        // no-op.
        Entry child = parent.findChild(childName);
        if (child == null)
            child = parent.createChild(childName);
        return child;
    }

    public int count() {
        return count(root);
    }

    /**
     * 리프 노드들의 개수를 센다
     */
    private static int count(Entry p) {
        // A child with no children is a leaf and counts once; an inner node adds its leaves'
        // count.
        int count = 0;
        for (int i = 0; i < p.getNumChildren(); i++) {
            Entry child = p.getChild(i);
            int numChildren = child.getNumChildren();
            if (numChildren == 0) count++;
            else count += count(child);
        }

        return count;
    }

    @Override
    public Iterator<String> iterator() {
        // Each call builds a fresh list of leaf paths, depth first in insertion order, so later
        // tree changes don't affect an iteration already running.
        return buildPackageList().iterator();
    }

    private Iterable<String> buildPackageList() {
        List<String> list = new ArrayList<>();
        buildPackageList(list, root);
        return list;
    }

    private static void buildPackageList(List<String> list, Entry p) {
        for (int i = 0; i < p.getNumChildren(); i++) {
            Entry child = p.getChild(i);
            int numChildren = child.getNumChildren();
            if (numChildren == 0) list.add(child.path);
            else buildPackageList(list, child);
        }
    }
}
