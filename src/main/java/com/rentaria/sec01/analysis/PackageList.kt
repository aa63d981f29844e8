/*
 * Holds dotted package names as a tree of name segments under an unnamed root, where each node
 * keeps its full dotted path. Adding splits a name at its first dot and recurses, reusing existing
 * nodes. Removing detaches a node and prunes ancestors left empty. count and iteration report only
 * leaves, so a package that also has sub-packages in the list is not itself reported.
 */
package com.rentaria.sec01.analysis

import java.util.ArrayList

class PackageList : Iterable<String> {

    /**
     * Empty path, so top-level children get paths without a leading dot.
     */
    private var root: Entry = Entry("", "")

    fun addPackage(name: String) {
        return addPackage(root, name)
    }

    fun removePackage(name: String): Boolean {
        if (name.isEmpty())
            return false

        val packEntry = findPackage(root, name)
        if (packEntry == null || packEntry.parent == null)
            return false

        // Removes the whole subtree. For example, with only "a.b.c" stored, removing "a.b" drops c
        // with it, and then the now-empty "a" is pruned from the root.
        packEntry.parent!!.removeChild(packEntry)
        var e: Entry? = packEntry.parent
        while (e != null && e.numChildren == 0) {
            val p = e.parent
            p?.removeChild(e)
            e = p
        }
        return true
    }

    private fun findPackage(parent: Entry, packageName: String): Entry? {

        if (packageName.isEmpty())
            return null

        var root = packageName
        var tail = ""

        val p = packageName.indexOf('.')
        // A name starting with '.' (p == 0) is kept as a single segment instead of being split.
        if (p > 0) {
            root = packageName.substring(0, p)
            tail = packageName.substring(p + 1)
        }

        val c = parent.findChild(root)
        if (c != null) {
            return if (tail.isEmpty()) {
                c
            } else
                findPackage(c, tail)
        }

        return null
    }

    private fun addPackage(parent: Entry, packageName: String) {
        if (packageName.isEmpty())
            return

        var root = packageName
        var tail = ""

        val p = packageName.indexOf('.')
        if (p > 0) {
            root = packageName.substring(0, p)
            tail = packageName.substring(p + 1)
        }

        // For "a.b" this makes or reuses "a", then recurses with "b". An empty tail ends the
        // recursion.
        val c = createChild(parent, root)
        addPackage(c, tail)
    }

    private fun createChild(parent: Entry, name: String): Entry {

        val c = parent.findChild(name)
        if (c != null) {
            return c
        }

        return parent.createChild(name)
    }

    fun count(): Int {
        return count(root)
    }

    /**
     * Counts leaves only. After adding "a" and "a.b" the result is 1, since "a" has a child.
     */
    private fun count(parent: Entry): Int {
        var result = 0
        val n = parent.numChildren
        for (i in 0 until n) {
            val e = parent.getChild(i)
            if (e.numChildren == 0)
                result += 1
            else
                result += count(e)
        }

        return result
    }

    override fun iterator(): Iterator<String> {
        // Builds a fresh list on each call, so an iteration is a depth-first snapshot in insertion
        // order that later changes do not affect.
        return buildPackageList().iterator()
    }

    private fun buildPackageList(): Iterable<String> {
        val result = ArrayList<String>()
        buildPackageList(result, root)
        return result
    }

    private fun buildPackageList(list: MutableList<String>, parent: Entry) {
        val n = parent.numChildren
        for (i in 0 until n) {
            val e = parent.getChild(i)
            if (e.numChildren == 0)
                list.add(e.path)
            else
                buildPackageList(list, e)

        }
    }

    class Entry  (val path: String, val name: String) {
        var parent: Entry? = null

        private val children = ArrayList<Entry>()

        /**
         * Linear search by segment name. Children stay distinct because addPackage creates them
         * only through the outer createChild, which checks here first.
         */
        fun findChild(name: String): Entry? {

            for (entry in children)
            {
                if (entry.name == name)
                    return entry
            }

            return null
        }

        private fun addChild(entry: Entry): Entry {
            entry.parent = this
            children.add(entry)
            return entry
        }

        fun removeChild (entry: Entry) {
            children.remove(entry)
        }

        val numChildren: Int
            get() = children.size

        fun createChild(name: String): Entry {
            val newPath = if (path.isEmpty()) name else path + "." + name
            return addChild(Entry(newPath, name))
        }

        fun getChild(index: Int): Entry {
            return children[index]
        }

    }
}
