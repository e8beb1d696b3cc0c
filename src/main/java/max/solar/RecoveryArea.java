/*
 * Backs up what a set of changes is about to overwrite on the mounted file systems, and can later
 * put it back. buildRecoveryArea walks the work area's tree. It copies into `.bck` each mounted
 * file whose content differs, whose type changes or which the work area deletes, and records as
 * new each path the mounts lack. Last it writes `recovery.properties` with the timestamp, label,
 * mount point settings and the new paths. recovery reads that file back to rebuild the mount
 * points and delete the new paths, then copies every backed-up entry over its mounted location.
 * Library jars are copied to `lib` so prepareClassLibraries can load them when recovering.
 */
package max.solar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import max.solar.feedback.Feedback;
import max.solar.mount.MountPoints;
import max.solar.path.Path;
import max.solar.start.SolarClassLoader;
import max.solar.util.Utils;

public class RecoveryArea implements Comparable{
    /**
     * Keys under which progress bars and labels are pushed to, and removed from, the Feedback;
     * each is cleared in a finally block so a failure leaves no stale widget.
     */
    private final static String RECOVERY_TOP_BAR = "recovery.top.bar";    
    private final static String RECOVERY_TOP_LABEL = "recovery.top.label";
    private final static String RECOVERY_BACKUP_LABEL = "recovery.backup.label";
    
    /**
     * Plain `key = value` lines written by done and parsed by buildTimeStampAndLabel,
     * buildMountPoints and deleteNewFiles, which each split at the first '='.
     */
    public static final String PROPERTIES_FILE = "recovery.properties";
    /**
     * Lines read as `mountPoint.<mount>.<property> = value`; the mount name ends at the first dot,
     * so it cannot contain one, while the property may.
     */
    public static final String MOUNTPOINT_PFX = "mountPoint.";
    /**
     * One `newFile.N = count` line is followed by `newFile.<i> = path` lines, one per path that
     * did not exist on the mounts.
     */
    public static final String NEWFILE_PFX = "newFile.";
    public static final String TIMESTAMP = "timestamp";    
    public static final String DATE = "date";    
    public static final String LABEL = "label";

    private File rootDirectory;
    private File backupDirectory;
    private File libDirectory;
    /**
     * Milliseconds since the epoch: the creation time for a new area, or the value read back from
     * the properties file.
     */
    private long timestamp;
    private String label;
    
    /**
     * Number of compared or backed-up files, shown as progress against numberOfFiles, the work
     * area's total taken when the build starts.
     */
    private int filesWrited;
    private int numberOfFiles;
    
    /**
     * Progress counters for a recovery: the total is counted from `.bck` before copying starts,
     * and filesRecovered goes up by one per copied file.
     */
    private int filesToRecovery;
    private int filesRecovered;

    /**
     * Only derives the `.bck` and `lib` locations and creates no directories; the timestamp and
     * label are read from an existing properties file when there is one.
     */
    public RecoveryArea(File rootDirectory)throws Exception{
        this.rootDirectory = rootDirectory;
        this.backupDirectory = new File(rootDirectory, ".bck");
        this.libDirectory = new File(rootDirectory, "lib");
        buildTimeStampAndLabel();
    }
    
    public File getRoot(){
        return rootDirectory;
    }

    public long getTimestamp(){
        return timestamp;
    }
    
    public String getLabel(){
        return label;
    }
    
    public void setLabel(String value){
        label = value;
    }

    /**
     * An area built with no libraries has no `lib` directory; listFiles then returns null and
     * nothing is registered.
     */
    public void prepareClassLibraries() throws Exception{
        File [] libraries = libDirectory.listFiles();
        if (libraries == null){
            return;
        }
        for(int i = 0; i <  libraries.length; i++){
            File file = libraries[i];
            SolarClassLoader.instance().addClassLibrary(new FileInputStream(file));
        }
    }

    /**
     * Deletes the whole root recursively, so the backup copies and properties go with it; the
     * label is removed even if the deletion throws.
     */
    public void remove(Feedback feedback) throws Exception {
        try {
            feedback.pushLabel(
                "rcovery.area.remove",
                "Removing " + rootDirectory.getAbsolutePath());
            feedback.showTitle("Removing recovery area...");
            Utils.rmdir(rootDirectory, true);
        } finally {
            feedback.remove("rcovery.area.remove");
        }
    }
    
    /**
     * Requires the root to be absent or empty, so an existing backup is never mixed with a new
     * one. The order is: backup directory, library jars, tree walk, work-area deletions, and the
     * properties file last.
     */
    public void buildRecoveryArea(
        WorkArea warea, 
        MountPoints mountPoints, 
        Feedback feedback) throws Exception{
        try{
            mkdirs(rootDirectory);
            String [] contents = rootDirectory.list();
            if (contents.length > 0){
                throw new IOException("Recovery area already exists");
            }
    
            feedback.showTaskLabel("Building recovery area", null);
    
            Path rootPath = new Path("/");
            
            feedback.pushLabel(
                RECOVERY_TOP_LABEL, 
                "Creating backup directory: " + backupDirectory.getAbsolutePath());    
            mkdirs(backupDirectory);
            
            buildLibDir(feedback);            
            
            // Total used as the progress bar's maximum while the tree is walked.
            numberOfFiles = warea.getNumberOfFiles();
            
            Path [] paths = warea.list(rootPath);
            for(int i = 0; i < paths.length; i++){
                feedback.pushLabel(
                    RECOVERY_TOP_LABEL, 
                    "Creating backup for " + paths[i]);
                    
                buildRecoveryArea(paths[i], warea, mountPoints, feedback);
            }
            feedback.remove(RECOVERY_TOP_BAR);
            feedback.remove(RECOVERY_TOP_LABEL);
            
            // Deleted paths still exist on the mounts; a directory is kept as an empty directory,
            // a file with its content, and a path that is neither is skipped.
            Set deletedPaths = warea.getDeletedPaths();
            for(Iterator i = deletedPaths.iterator(); i.hasNext();){
                Path path = (Path)i.next();
                if (mountPoints.isDirectory(path)){
                    backupDir(path);
                    continue;
                }
                if (mountPoints.isFile(path)){
                    InputStream stream = mountPoints.read(path);
                    backup(path, stream, feedback);
                }
            }
            
            // The properties file is written only after every backup has been copied.
            done(mountPoints, feedback);
        }finally{
            feedback.remove(RECOVERY_TOP_BAR);
            feedback.remove(RECOVERY_TOP_LABEL);
            feedback.remove(RECOVERY_BACKUP_LABEL);
        }
    }

    /**
     * New paths are deleted before the backed-up content is copied back, so each backed-up path is
     * restored and each path the changes added is removed.
     */
    public void recovery(Feedback feedback) throws Exception{
        try{
            feedback.pushLabel(
                RECOVERY_TOP_LABEL, 
                "Recovering from " + rootDirectory.getAbsolutePath());
            
            feedback.showTitle("Recovering...");

            MountPoints mountPoints = buildMountPoints();
            
            deleteNewFiles(mountPoints, feedback);
            
            // Counts the files under `.bck`, not the directories, so the bar's total matches the
            // per-file increments in the private recovery.
            filesToRecovery = Utils.countFiles(backupDirectory);
            filesRecovered = 0;
            feedback.pushProgressive(RECOVERY_TOP_BAR, 0, filesToRecovery);
    
            // Each top-level name in `.bck` becomes the path at which the recursive copy starts.
            String [] list = backupDirectory.list();        
            for(int i = 0; i < list.length; i++){
                Path p = new Path(list[i]);
                recovery(mountPoints, p, feedback);
            }
            
        }finally{
            feedback.remove(RECOVERY_TOP_BAR);
            feedback.remove(RECOVERY_TOP_LABEL);            
        }
    }
    
    /**
     * Two areas are equal when they share a root directory; hashCode uses the same field, so the
     * two agree.
     */
    public boolean equals(Object obj){
        if(obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof RecoveryArea)) return false;
        RecoveryArea other = (RecoveryArea)obj;
        return rootDirectory.equals(other.rootDirectory);
    }
    
    /**
     * Orders by timestamp, oldest first: an area stamped 1000 compared to one stamped 2000 returns
     * -1. Areas with equal timestamps compare as 0 even if equals is false. A null argument
     * returns 1, and a non-RecoveryArea throws ClassCastException.
     */
    public int compareTo(Object obj)throws ClassCastException{
        if(obj==null) return 1;
        if (obj == this) return 0;
        RecoveryArea other = (RecoveryArea)obj;
        if (other.timestamp < this.timestamp) return 1;
        else if (other.timestamp > this.timestamp) return -1;
        else return 0;
    }
    
    public int hashCode(){
        return rootDirectory.hashCode();
    }
    
    /**
     * Tab-separated label, readable date and root path.
     */
    public String toString(){
        return label + "\t" + (new Date(timestamp)) + "\t" + rootDirectory;
    }

/*---------------------------------------*
 * PRIVATE AREA                          *
 *---------------------------------------*/    

    private Set newFiles = new HashSet();
    
    /**
     * Names come from TaskFactory as `lib/<name>` resource paths on the system class path. No
     * names means no `lib` directory is created. Progress shows i of N before each copy, so the
     * bar reads 0 of 2 and then 1 of 2 for two jars.
     */
    private void buildLibDir(Feedback feedback) throws Exception{        
        String [] libraries = TaskFactory.instance().getLibraryNames();
        int N = libraries.length;
        if (N == 0) return;
        mkdirs(libDirectory);
        feedback.pushLabel(RECOVERY_TOP_LABEL, "Copying libraries...");
        for(int i = 0; i < N; i++){
            String libraryName = libraries[i];
            feedback.pushLabel(RECOVERY_BACKUP_LABEL, libraryName);
            feedback.pushProgressive(RECOVERY_TOP_BAR, i, N);
            // The jar is kept under its own name, where prepareClassLibraries reads it.
            File outFile = new File(libDirectory, new File(libraryName).getName());
            FileOutputStream out = new FileOutputStream(outFile);
            InputStream in =  
                ClassLoader.getSystemResourceAsStream(libraryName);
            Utils.copy(in, out, true);
        }
    }
    
    /**
     * A directory in the backup is made a directory on the mounts, first deleting any file at that
     * path, and its children are restored recursively. For example, `.bck/a/b` restores `a` with
     * mkdirs and then writes `a/b`.
     */
    private void recovery(
        MountPoints mountPoints, 
        Path path,
        Feedback feedback) throws IOException{
        
        // The backup mirrors the mounted layout, with each path's full path taken under `.bck`.
        File realFile = new File(backupDirectory, path.getFullPath());
        if (realFile.isDirectory()){
            if (mountPoints.isFile(path)){
                mountPoints.delete(path);
            }
            mountPoints.mkdirs(path);
            String [] list = realFile.list();
            for(int i = 0; i < list.length; i++){
                Path p = new Path(path, list[i]);
                recovery(mountPoints, p, feedback);
            }
            return;
        }

        // The mounted path is deleted before writing so that whatever is there, file or directory,
        // is replaced by the backed-up content.
        mountPoints.delete(path);
        FileInputStream stream = new FileInputStream(realFile);
        mountPoints.write(path, stream);
        filesRecovered++;
        feedback.pushProgressive(RECOVERY_TOP_BAR, filesRecovered, filesToRecovery);
    }

    /**
     * Groups `mountPoint.` lines by mount name and mounts each group. For example,
     * `mountPoint.root.dir = /x` gives mount `root` with property `dir` = `/x`. A line with no dot
     * after the prefix, or no '=', makes substring throw StringIndexOutOfBoundsException. Other
     * lines are ignored.
     */
    private MountPoints buildMountPoints() throws Exception{
        //read recovery.properties file
        Map properties = new HashMap();
        File propertiesFile = new File(rootDirectory, PROPERTIES_FILE);
        FileReader freader = new FileReader(propertiesFile);
        try{
            BufferedReader reader = new BufferedReader(freader);
            String line;
            while((line = reader.readLine()) != null){
                if (!line.startsWith(MOUNTPOINT_PFX)) continue;
                line = line.substring(MOUNTPOINT_PFX.length());    
                int idx = line.indexOf('.');
                String mpName = line.substring(0, idx);
                line = line.substring(idx + 1);
                idx = line.indexOf('=');
                String property = line.substring(0, idx).trim();
                String value = line.substring(idx + 1).trim();
                Map map = (Map)properties.get(mpName);
                if (map == null){
                    map = new HashMap();
                    properties.put(mpName, map);
                }
                map.put(property, value);
            }
            reader.close();

            MountPoints mountPoints = new MountPoints();
            for(Iterator iter = properties.entrySet().iterator(); iter.hasNext();){
                Map.Entry entry = (Map.Entry)iter.next();
                String mpName = (String)entry.getKey();
                Map prop = (Map)entry.getValue();
                mountPoints.mount(mpName, prop);
            }
            return mountPoints;
        }finally{
            freader.close();
        }
    }

    /**
     * Defaults are set first, so an area without a properties file gets the current time and an
     * empty label. A line matches on prefix, the value is taken after the first '=', and reading
     * stops after two matches. A non-numeric timestamp throws NumberFormatException.
     */
    private void buildTimeStampAndLabel() throws Exception{
        label = "";
        timestamp = System.currentTimeMillis();
        File propertiesFile = new File(rootDirectory, PROPERTIES_FILE);
        if (!propertiesFile.exists())return;
        FileReader freader = new FileReader(propertiesFile);
        try{
            //read timestamp and label
            BufferedReader reader = new BufferedReader(freader);
            int count = 0;
            String line;
            while((line = reader.readLine()) != null){
                if (line.startsWith(TIMESTAMP)){
                    int idx = line.indexOf('=');
                    String value = line.substring(idx + 1).trim();
                    timestamp = Long.parseLong(value);
                    count++;
                } else if (line.startsWith(LABEL)){
                    int idx = line.indexOf('=');
                    label = line.substring(idx + 1).trim();
                    count++;
                }
                if (count == 2)break;
            }
            reader.close();
        }finally{
            freader.close();
        }
    }

    /**
     * Deletes each `newFile.<i>` path from the mounts. The `newFile.N` check comes first, so the
     * count line is not taken as a path. With `N = 2` and entries `/a` and `/b`, the bar shows 1
     * of 2 and then 2 of 2. Without a positive N no bar is shown.
     */
    private void deleteNewFiles(MountPoints mountPoints, Feedback feedback) throws Exception{
        //read recovery.properties file
        File propertiesFile = new File(rootDirectory, PROPERTIES_FILE);
        FileReader freader = new FileReader(propertiesFile);
        try{
            BufferedReader reader = new BufferedReader(freader);
            String line;
            int numberOfFilesToDelete = -1;
            int count = 0;
            while((line = reader.readLine()) != null){
                if (line.startsWith(NEWFILE_PFX + "N")){
                    int idx = line.indexOf('=');
                    numberOfFilesToDelete = Integer.parseInt(line.substring(idx + 1).trim());
                }
                else if (!line.startsWith(NEWFILE_PFX)) continue;
                else{                    
                    count++;
                    int idx = line.indexOf('=');
                    String path = line.substring(idx + 1).trim();
                    mountPoints.delete(new Path(path));
                    feedback.pushLabel(
                        "recovery.delete.label", 
                        "Deleting " + path);
                    if (numberOfFilesToDelete > 0){
                        feedback.pushProgressive(
                            "recovery.delete.bar",
                            count, 
                            numberOfFilesToDelete);
                    }
                }
            }
        }finally{
            freader.close();
            feedback.remove("recovery.delete.bar");
            feedback.remove("recovery.delete.label");
        }
    }

    /**
     * Store the file in the recovery area.
     */
    private void backup(Path path, InputStream istream, Feedback feedback) throws IOException{
        // Refuses to overwrite a copy already in the backup, so a path backed up twice throws an
        // IOException.
        File outFile = getFile(path);
        if (outFile.exists()){
            throw new IOException("File already exists: " + path);
        }
        // Parent directories are created as needed, so a nested path can be stored before its
        // parent is visited.
        File parent = outFile.getParentFile();
        mkdirs(parent);
        FileOutputStream out = new FileOutputStream(outFile);
        feedback.pushLabel(RECOVERY_BACKUP_LABEL, "Copying " + path.getFullPath());
        Utils.copy(istream, out, true);
    }

    /**
     * A mounted directory is kept as an empty directory, which lets recovery recreate it.
     */
    private void backupDir(Path path)throws IOException{
        File file = getFile(path);
        mkdirs(file);
    }
    
    /**
     * Paths collected here are written by done and deleted by deleteNewFiles on recovery.
     */
    private void setNew(Path path){
        newFiles.add(path);
    }
    
    /**
     * Write recovery.properties file.
     */
    private void done(MountPoints mountPoints, Feedback feedback) throws IOException{
        // Writes the timestamp and label read by buildTimeStampAndLabel. The date line is only for
        // people: none of this class's readers parse it.
        File propertiesFile = 
            new File(rootDirectory, PROPERTIES_FILE);
        PrintWriter writer =
            new PrintWriter(new FileOutputStream(propertiesFile));
        feedback.pushLabel(
            RECOVERY_TOP_LABEL, 
            "Writing " + propertiesFile.getAbsolutePath());    
        
        Date date = new Date(timestamp);
        writer.println(TIMESTAMP + " = " + timestamp);
        writer.println(DATE + " = " + date);
        writer.println(LABEL + " = " + label);
        // Each entry is written behind the `mountPoint.` prefix, and buildMountPoints expects the
        // key to be `<mount>.<property>`.
        Map properties = mountPoints.getProperties();
        
        for(Iterator iter = properties.entrySet().iterator(); iter.hasNext();){
            Map.Entry entry = (Map.Entry)iter.next();
            String name = (String)entry.getKey();
            String value = (String)entry.getValue();
            writer.println(MOUNTPOINT_PFX + name + " = " + value);
        }

        // Sorted so the file lists paths in a fixed order. Path must be Comparable, or Arrays.sort
        // throws ClassCastException.
        Path [] paths = new Path[newFiles.size()];
        newFiles.toArray(paths);
        Arrays.sort(paths);
        // The count line comes before the entries so deleteNewFiles knows the total before it
        // reaches them.
        writer.println(NEWFILE_PFX + "N = " + paths.length);
        for(int i = 0; i < paths.length; i++){
            writer.println(NEWFILE_PFX + i + " = " + paths[i].getFullPath());
            feedback.pushProgressive(RECOVERY_TOP_BAR, i, paths.length);
            feedback.pushLabel(RECOVERY_BACKUP_LABEL, paths[i].getFullPath());
        }
        
        writer.flush();
        writer.close();
    }

    /**
     * The new version of the scanned file is in work area.
     */
    private void buildRecoveryArea(
        Path path, 
        WorkArea warea,
        MountPoints mountPoints, 
        Feedback feedback) throws IOException{
        
        // The path is handled before its children, and recursion follows the work area's tree only
        // where the work area holds a directory.
        backup(path, warea, mountPoints, feedback);
        
        if (warea.isDirectory(path)){
            Path [] paths = warea.list(path);
            for(int i = 0; i < paths.length; i++){
                buildRecoveryArea(paths[i], warea, mountPoints, feedback);
            }
        }
        else return;
    }

    /**
     * The new version of the scanned file is in work area.
     */
    private void backup(
        Path path, 
        WorkArea warea,
        MountPoints mountPoints, 
        Feedback feedback) throws IOException{
        
        // Cases: a path missing from the mounts is new. Two directories need nothing. Two files
        // are compared, and the original is copied only when the content differs; otherwise the
        // work area is told the path is unnecessary. A mounted directory is kept as an empty
        // directory. Otherwise the mounted file's content is copied.
        if (!mountPoints.exists(path)){
            setNew(path);
            return;
        }
        if (warea.isDirectory(path)&& mountPoints.isDirectory(path)){
            return;
        }
        if (warea.isFile(path) && mountPoints.isFile(path)){
            InputStream newStream = warea.read(path);
            InputStream originalStream = mountPoints.read(path);

            feedback.pushLabel(RECOVERY_BACKUP_LABEL, "Comparing " + path);
            if (!Utils.equals(newStream, originalStream)){
                // A fresh stream of the original is opened for the copy instead of reusing the one
                // the comparison read.
                originalStream = mountPoints.read(path);
                backup(path, originalStream, feedback);
            }
            else{
                warea.unnecessaryPath(path);
            }
            // Progress advances for every compared file, whether or not it was copied.
            feedback.pushProgressive(RECOVERY_TOP_BAR, ++filesWrited, numberOfFiles);
            return;
        }

        if (mountPoints.isDirectory(path)){
            backupDir(path);
            return;
        }
        
        //just mount point is a file
        InputStream stream = mountPoints.read(path);
        backup(path, stream, feedback);
        feedback.pushProgressive(RECOVERY_TOP_BAR, ++filesWrited, numberOfFiles);
    }

    /**
     * An existing directory is accepted as it is; creation failure, or a regular file at that
     * path, raises IOException.
     */
    private void mkdirs(File file) throws IOException{
        if (!file.exists()){
            if (file.mkdirs())return;
            throw new IOException("Cannot create directory: " + file);
        }
        if (!file.isDirectory()){
            throw new IOException(file + " is a file");
        }
    }
    
    private File getFile(Path path){
        return new File(backupDirectory, path.getFullPath());
    }
}
