/*
 * Recursively measures and deletes directory trees on the local file system; both methods walk
 * children depth-first and share no state.
 */
package com.pelvitec.threemedicallinkage.utils

import java.io.File

object FileUtils {

    /**
     * ----------遍历所有文件大小----------
     */
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        // listFiles is null for a plain file or an unreadable directory, so those add nothing;
        // only file lengths are summed.
        val flist = file.listFiles()
        if (flist != null) {
            for (i in flist.indices) {
                if (flist[i].isDirectory) {
                    size += getFolderSize(flist[i])
                } else {
                    size += flist[i].length()
                }
            }
        }
        return size
    }

    /**
     * ----------删除文件或文件夹及其中的所有文件和文件夹----------
     *
     * @param file 文件或目录
     * @return 是否全部删除成功
     */
    fun deleteFile(file: File): Boolean {
        // Children go first because File.delete fails on a non-empty directory; the first failure
        // returns false at once and leaves the remaining entries in place.
        if (file.isDirectory) {
            val children = file.list()
            if (children != null){
                for (i in children.indices) {
                    val success = deleteFile(File(file, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
        }
        return file.delete()
    }

}
