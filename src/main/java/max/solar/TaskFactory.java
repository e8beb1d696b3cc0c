/*
 * Lazily created singleton that reads library names from the setup configuration, registers them
 * with SolarClassLoader, and builds Task objects from configuration nodes by class name.
 */
package max.solar;

import max.solar.start.SolarClassLoader;
import max.solar.util.Config;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskFactory {
    private static TaskFactory _instance = null;
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized TaskFactory instance(){
        if (_instance == null){
            _instance = new TaskFactory();
        }
        return _instance;
    }

    private TaskFactory(){
    }
    
    /**
     * Each library element's `library` attribute gets a `lib/` prefix, so `x.jar` becomes
     * `lib/x.jar`, the resource path RecoveryArea copies from.
     */
    public String [] getLibraryNames() throws Exception{
        NodeList list = Config.getNodeList(InstallationProcess.SETUP_CONFIG, "/solar-ring/libraries/library");
        int N = list.getLength();
        String [] libraries = new String[N];
        for(int i = 0; i < N; i++){
            libraries[i] = "lib/" + Config.get(list.item(i), "@library");
        }
        return libraries;
    }

    public void addDeclaredLibraries() throws Exception{
        String [] libraries = getLibraryNames();
        for(int i = 0; i < libraries.length; i++){
            SolarClassLoader.instance().addClassLibrary(libraries[i]);
        }
    }
   
       
    /**
     * The class is loaded through SolarClassLoader and needs a no-argument constructor. A class
     * not implementing Task throws ClassCastException, and init runs before the task is returned.
     */
    public Task createTask(Node node) throws Exception{
        String className = Config.get(node, "@class");
        Class cls = SolarClassLoader.instance().loadClass(className);
        Task task = (Task)cls.newInstance();
        task.init(node);
        return task;
    }
    
}
