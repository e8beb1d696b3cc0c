/*
 * Lays a work area over the mount points so tasks see one file system. Writes, directory creation
 * and deletes go only to the work area. Reads and lookups prefer the work area, and a path it
 * marks deleted counts as absent even if a mount still holds it. Listings merge both layers, and
 * deleting a mounted directory also marks every mounted descendant deleted.
 */
package max.solar;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import max.solar.feedback.Feedback;
import max.solar.mount.MountPoint;
import max.solar.mount.MountPoints;
import max.solar.path.Path;

/**
 * The context of a task execution.
 * This class is used to access the file system for reading/writing
 * files, creating directories, deleting files, etc.
 */
public class TaskContext {
    private WorkArea workarea;
    private MountPoints mountPoints;
    private Feedback feedback;
    
    public TaskContext(Feedback feedback, WorkArea warea, MountPoints mountPoints){
        this.mountPoints = mountPoints;
        this.workarea = warea;
        this.feedback = feedback;
    }
    
    /**
     * A deletion mark wins over both layers; otherwise the work area's copy is used before the
     * mounted one.
     */
    public InputStream read(Path path) throws IOException{
        if (workarea.isDeleted(path))
            throw new IOException("File not found: " + path);
        if (workarea.exists(path))
            return workarea.read(path);
        return mountPoints.read(path);
    }
    
    public void write(Path path, InputStream stream, boolean closeInput) throws IOException{
        workarea.write(path, stream, closeInput);
    }
    
    public void mkdirs(Path path){
        workarea.mkdirs(path);
    }
    
    /**
     * With mounted `/d` holding `/d/f` and `/d/e/g`, deleting `/d` also marks `/d/f`, `/d/e` and
     * `/d/e/g` deleted.
     */
    public void delete(Path path) throws IOException{
        workarea.delete(path);
        if (mountPoints.isDirectory(path)) markAsDeleted(path);
    }
    
    /**
     * The set removes paths listed by both layers. Mounted children marked deleted are dropped,
     * while work-area children are always kept; the order of the result is not fixed.
     */
    public Path [] list(Path path)throws IOException{
        Set paths = new HashSet();
        if (workarea.isDirectory(path)){
            Path [] wapaths = workarea.list(path);
            for(int i = 0; i < wapaths.length; i++){
                paths.add(wapaths[i]);
            }
        }
        Path [] mppaths = mountPoints.list(path);
        for(int i = 0; i < mppaths.length; i++){
            if (!workarea.isDeleted(mppaths[i]))
                paths.add(mppaths[i]);
        }
        Path [] ret = new Path[paths.size()];
        paths.toArray(ret);
        return ret;
    }
    
    public boolean exists(Path path){
        if (workarea.isDeleted(path)) return false;
        if (workarea.exists(path) || mountPoints.exists(path)) return true;
        return false;
    }
    
    public boolean isDirectory(Path path){
        if (workarea.isDeleted(path)) return false;
        if (workarea.isDirectory(path) || mountPoints.isDirectory(path)) return true;
        return false;
    }
    
    public boolean isFile(Path path){
        if (workarea.isDeleted(path)) return false;
        if (workarea.isFile(path) || mountPoints.isFile(path)) return true;
        return false;
    }
    
    public void mount(String name, MountPoint mountPoint) {
        mountPoints.mount(name, mountPoint);
    }

    /**
     * A file counts 1 and an empty directory 0. A directory holding files `a` and `b` and a
     * subdirectory with file `c` gives 3.
     */
    public int countFiles(Path path) throws Exception {
        if (isFile(path)) return 1;
        int count = 0;
        for(Path file : list(path)){
            if (isFile(file))
                count++;
            else
                count += countFiles(file);
        }
        return count;
    }

    public Feedback getFeedback(){
        return feedback;
    }
    
    /**
     * Recurses through the mounted tree so nested entries are also marked deleted.
     */
    private void markAsDeleted(Path dir)throws IOException{
        for(Path file : mountPoints.list(dir)){
            workarea.delete(file);
            if (mountPoints.isDirectory(file))
                markAsDeleted(file);
        }
    }
}
