/*
 * Stages file changes in a local directory before they reach the mount points. Writes land as real
 * files under the root, and deletions are applied locally and also recorded in deletedPaths. The
 * query methods treat a recorded deletion as absence even when no local file existed. done later
 * pushes recorded deletions to the mount points, then copies the whole staged tree over, showing
 * progress against count. A human-readable note about the directory is registered at construction
 * and withdrawn only once remove succeeds.
 */
package max.solar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import max.solar.feedback.Feedback;
import max.solar.feedback.MessagesToHuman;
import max.solar.mount.MountPoints;
import max.solar.path.Path;
import max.solar.util.Utils;

public class WorkArea
{
    private static final String WAREA_TOP_LABEL = "warea.top.label";
    private static final String WAREA_TOP_BAR = "warea.top.bar";
    
    private static final int SIZE_IOBUFFER = 4096;
    
    private File rootDirectory;
    private DeletedPaths deletedPaths = new DeletedPaths();
    /**
     * Files written minus files deleted locally; used as the maximum of the progress bar in done.
     */
    private int count;
    /**
     * Progress position during done, reset at its start.
     */
    private int filesWrited;
    
    public WorkArea (File rootDirectory) throws IOException
    {
        this.rootDirectory = rootDirectory;
        rootDirectory.mkdirs();
        Utils.rmdir(rootDirectory, false);
        MessagesToHuman.instance().add("remove.warea", "remove.dir", rootDirectory.getAbsolutePath());
        count = 0;
    }
    
    public void remove (Feedback feedback) throws Exception
    {
        try {
            feedback.showTaskLabel("Removing work area...", null);
            feedback.pushLabel(WAREA_TOP_LABEL, "Wait...");
            Utils.rmdir(rootDirectory, true);
            // Reached only when rmdir did not throw, so a failed removal keeps its note
            // registered.
            MessagesToHuman.instance().remove("remove.warea");
        } finally {
            feedback.remove(WAREA_TOP_LABEL);
        }
    }
    
    /**
     * Drops a staged file without recording a deletion, so the destination copy is left as it is;
     * a missing file is ignored.
     */
    public void unnecessaryPath (Path path) throws IOException
    {
        File file = getFile(path);
        if (file.exists()) {
            count--;
            if (!file.delete()) {
                throw new IOException("Cannot delete "+path);
            }
        }
    }

    public void done (MountPoints mountPoints, Feedback feedback) throws Exception
    {
        try {
            feedback.showTaskLabel("Update destinations...", null);
            // Recorded deletions reach the mount points before any staged file is copied.
            deletedPaths.delete(mountPoints, feedback);
            filesWrited = 0;
            feedback.pushLabel(WAREA_TOP_LABEL, "TODO: terminare...");
            // Only top-level entries are listed here; the private done recurses into directories.
            String[] list = rootDirectory.list();
            for (int i = 0; i < list.length; i++) {
                Path p = new Path(list[i]);
                done(mountPoints, p, feedback);
            }
        } finally {
            feedback.remove(WAREA_TOP_BAR);
            feedback.remove(WAREA_TOP_LABEL);
        }
    }
    
    public int getNumberOfFiles ()
    {
        return count;
    }
    
    public boolean isDeleted (Path file)
    {
        return deletedPaths.isDeleted(file);
    }

    public boolean isFile (Path path)
    {
        // A recorded deletion wins over the disk, here as in isDirectory, exists and read.
        if (isDeleted(path)) {
            return false;
        }
        File file = getFile(path);
        if (file.exists()) {
            return file.isFile();
        }
        return false;
    }
    
    public boolean isDirectory (Path path)
    {
        if (isDeleted(path)) {
            return false;
        }
        File file = getFile(path);
        if (file.exists()) {
            return file.isDirectory();
        }
        return false;
    }
    
    public boolean exists (Path path)
    {
        if (isDeleted(path)) {
            return false;
        }
        File file = getFile(path);        
        if (file.exists()) {
            return true;
        }
        return false;
    }
    
    public Set getDeletedPaths()
    {
        return deletedPaths.getDeletedPaths();
    }
    
    public void delete (Path path) throws IOException
    {
        // Deleting twice is a no-op.
        if (isDeleted(path)) {
            return;
        } else if (isDirectory(path)) {
            deleteDir(path);
            return;
        } else {
            // A path with no staged file is still marked below: deleting a.txt that exists only at
            // the destination removes nothing locally and leaves count unchanged, but marks a.txt
            // so done removes it there.
            File file = getFile(path);
            if (file.exists()) {
                count--;
                if (!file.delete()) {
                    throw new IOException("Cannot delete "+path);
                }
            }
        }
        deletedPaths.markDeleted(path);
    }
    
    public Path[] list (Path path) throws IOException
    {
        if (!isDirectory(path)) {
            throw new IOException("Invalid directory: "+path);
        }
        File file = getFile(path);        
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error, which is treated here as an empty directory.
        if (files==null) {
            files = new File[0];
        }
        Path[] paths = new Path[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = new Path (path, files[i].getName());
        }
        return paths;
    }
    
    public void mkdirs (Path path)
    {
        File file = getFile(path);        
        file.mkdirs();
        // Creating a directory clears any deletion mark on it.
        deletedPaths.recover(path);
    }
    
    public InputStream read (Path path) throws IOException
    {
        if (!isDeleted(path)) {
            File file = getFile(path);
            if (file.exists()) {
                return new FileInputStream(file);
            }
        }
        throw new IOException("File does not exists: "+path);
    }
        
    public void write (Path path, InputStream stream, boolean closeInput) throws IOException
    {
        Utils.checkForSimplePath(path);
        if (isDirectory(path)) {
            throw new IOException("Attempt to write a directory: "+path);            
        }
        // Writing a deleted path clears its mark, so isFile and read see the new content.
        if (isDeleted(path)) {
            deletedPaths.recover(path);
        }
        // mkdirs on the parent also clears a deletion mark on that parent.
        if (path.hasParent()) {
            Path parent = path.getParent();        
            mkdirs(parent);
        }
        File file = getFile(path);
        FileOutputStream fostream = new FileOutputStream(file);
        BufferedOutputStream ostream = new BufferedOutputStream(fostream, SIZE_IOBUFFER);
        BufferedInputStream istream = new BufferedInputStream(stream, SIZE_IOBUFFER);
        Utils.copy(istream, ostream, closeInput);
        count++;
        if (!closeInput) {
            ostream.close();
        }
    }
    
    //
    // Utilities
    //
    
    private File getFile(Path path)
    {
        // Maps a Path to its staged location by appending its full path to the root.
        return new File(rootDirectory, path.getFullPath());
    }
    
    /**
     * Removes the children first through delete, which marks each one, and then removes the
     * emptied directory; File.delete fails on a non-empty directory, so this order is required.
     */
    private void deleteDir (Path path) throws IOException
    {
        File dir = getFile(path);
        File[] files = dir.listFiles();
        if (files!=null) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                Path fpath = new Path(path, name);
                delete (fpath);
            }        
        }
        if (!dir.delete()) {
            throw new IOException ("Cannot delete "+path);
        }
        deletedPaths.markDeleted(path);
    }
    
    private void done (MountPoints mountPoints, Path path, Feedback feedback) throws IOException
    {
        File realFile = getFile(path);
        if (realFile.isDirectory()) {
            // A destination file standing where a staged directory goes is removed so that mkdirs
            // can create the directory.
            if (mountPoints.isFile(path)) {
                mountPoints.delete(path);
            }
            mountPoints.mkdirs(path);
            String[] list = realFile.list();
            for (int i = 0; i < list.length; i++) {
                Path p = new Path(path, list[i]);
                done(mountPoints, p, feedback);
            }
        } else {
            // The destination copy is removed before the staged file is written over it.
            mountPoints.delete(path);
            FileInputStream stream = new FileInputStream(realFile);
            feedback.pushLabel(WAREA_TOP_LABEL, path.getFullPath());
            // Progress runs from 1 up to count; with count 3 and three staged files the bar shows
            // 1 of 3, 2 of 3, then 3 of 3.
            feedback.pushProgressive(WAREA_TOP_BAR, ++filesWrited, count);
            mountPoints.write(path, stream);
        }
    }    
}
