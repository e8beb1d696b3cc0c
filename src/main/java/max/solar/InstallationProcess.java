package max.solar;

import java.io.File;

import max.solar.feedback.Feedback;
import max.solar.feedback.MessagesToHuman;
import max.solar.mount.FSMountPoint;
import max.solar.mount.MountPoints;
import max.solar.mount.ResourcesMountPoint;
import max.solar.start.SolarURLStreamHandlerFactory;
import max.solar.util.Config;
import max.solar.util.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class manages the global elements of the installation process.
 *
 *
 */
public class InstallationProcess {

  public static final String SETUP_CONFIG = "setup.xml";

  public static final String INSTALL = "install";
  public static final String UNINSTALL = "uninstall";

  private File homeDir;
  private MountPoints mountPoints;
  private RecoveryArea recoveryArea;
  private WorkArea workArea;
  private InstallationHistory history;
  private Feedback feedback;
  private String title;

  /**
   * Create an installation process.
   *
   * @param feedback The object to pass to the Tasks to integrate
   * with the User Interface.
   *
   * @param homeDir The directory where the software has been
   * installed.
   */
  public InstallationProcess(Feedback feedback, File homeDir) throws Exception {
    // Mount points must exist before initJS, which exposes them to the init scripts.
    this.homeDir = homeDir;
    this.feedback = feedback;

    mountPoints = new MountPoints();
    history = new InstallationHistory(homeDir);

    mountPoints.mount("resources", new ResourcesMountPoint("resources"));
    mountPoints.mount("homeDir", new FSMountPoint(homeDir));
    // Init scripts run before Initializer registers the "solar" handler.
    initJS();

    SolarURLStreamHandlerFactory.init(); //Needed to register the "solar:" protocol

    //Get the title
    title = Config.get(SETUP_CONFIG, "/solar-ring/@title");

    //This must be done to associate the 'solar:' protocol to the
    //SolarURLConnection
    Initializer.instance();
  }

  /**
   * Never propagates: every failure, including an unknown or null operation, goes to feedback with
   * the collected messages; if that also fails, both traces are printed.
   */
  public void exec(String operation) {
    try {
      if (operation.equals(INSTALL)) {
        install();
      } else if (operation.equals(UNINSTALL)) {
        uninstall();
      } else {
        throw new IllegalArgumentException(new StringBuffer("invalid operation: ")
                                                      .append(operation)
                                                      .append(". Allowed: ")
                                                      .append(INSTALL).append(", ")
                                                      .append(UNINSTALL).toString());
      }
    } catch(Exception exc) {
      try {
        feedback.showException(MessagesToHuman.instance().toString(), exc);
      } catch (Exception exc2) {
        exc.printStackTrace();
        exc2.printStackTrace();
      }
    }
  }

  /**
   * Uninstall the libraries using the recovery areas information
   * available.
   */
  private void uninstall() throws Exception {
    showTitle("Uninstall");

    MessagesToHuman messages = MessagesToHuman.instance();
    // Stays registered if recovery throws, so the failure report includes it.
    messages.add("uninstall.failed", "uninstall.failed");

    RecoveryArea [] rareas = history.getRecoveryAreas();

    if (rareas.length > 0) {

      // Only the last area in the array is recovered and removed per run.
      RecoveryArea rarea = rareas[rareas.length-1];

      rarea.prepareClassLibraries();

      rarea.recovery(feedback);

      messages.remove("uninstall.failed");

      // Shows the directory to the user if its removal fails.
      messages.add("remove.rarea", "remove.dir", rarea.getRoot().getAbsolutePath());
      rarea.remove(feedback);
      messages.remove("remove.rarea");
    }

    // Covers the case with no recovery areas.
    messages.remove("uninstall.failed");

    history.deleteIfEmpty();

    feedback.uninstallOK(title);
  }

  /**
   * Install the modules and set the state for further un-install
   * operations.
   */
  private void install() throws Exception {
    // The recovery area is created before the work area and kept only after its data is built;
    // every failure path before that deletes both.
    TaskFactory.instance().addDeclaredLibraries();

    showTitle("Install");

    prepareRecoveryArea();

    prepareWorkArea();

    try {
      boolean shouldContinue = executeTasks();
      if (!shouldContinue) {
        // Tasks asked to stop: nothing is applied and finishOK is not called.
        deleteRecoveryArea();
        deleteWorkArea();
        return;
      }
    } catch (Exception exc) {
      deleteRecoveryArea();
      deleteWorkArea();
      throw exc;
    }

    buildRecoveryData();

    updateDestination();

    deleteWorkArea();

    postInstallationTasks();

    feedback.finishOK(title);
  }

  private void postInstallationTasks() {
    //Nothing to do yet.
  }

  /**
   * Initialize the JavaScript environment and run the scripts
   * located under init tag on the configuration file.
   */
  private void initJS() throws Exception {
    Config.putJSObject("mountPoints", mountPoints);
    Config.putJSObject("homeDir", homeDir.getAbsolutePath());
    NodeList list = Config.getNodeList(SETUP_CONFIG, "solar-ring/init/script");

    for (int i = 0;i < list.getLength(); ++i) {
      String script = Config.get(list.item(i), ".");
      if (script != null) Config.executeJS(script);
    }

  }

  private void prepareRecoveryArea() throws Exception {
    try {
      recoveryArea = history.newRecoveryArea();
    } catch (Exception exc) {
      // recoveryArea is null here, so this only clears the message newRecoveryArea may have added.
      deleteRecoveryArea();
      throw exc;
    }
  }

  private void prepareWorkArea() throws Exception {
    try {
      File workAreaDir = new File(homeDir, ".warea");
      workArea = new WorkArea(workAreaDir);
      Utils.rmdir(workAreaDir, false); //Just to be sure
    } catch (Exception exc) {
      deleteRecoveryArea();
      deleteWorkArea();
      throw exc;
    }
  }

  /**
   * Load the Tasks from the setup.xml file and execute them.
   */
  private boolean executeTasks() throws Exception {
    TaskContext context = new TaskContext(feedback, workArea, mountPoints);
    Config.putJSObject("taskContext", context);
    // Scripts and solar: connections share this same context.
    SolarURLConnection.setTaskContext(context);

    Node tasks = Config.getNode(SETUP_CONFIG, "/solar-ring/tasks");
    TaskFlow taskFlow = new TaskFlow(tasks);
    return taskFlow.exec(context);
  }

  private void buildRecoveryData() throws Exception {
    try {
      recoveryArea.buildRecoveryArea(workArea, mountPoints, feedback);
      // From here on the recovery area is kept, so its cleanup message is withdrawn.
      MessagesToHuman.instance().remove("remove.rarea");
    } catch (Exception exc) {
      deleteRecoveryArea();
      deleteWorkArea();
      throw exc;
    }
  }

  /**
   * Move all the elements from the workArea to the
   * destination area (homeDir).
   */
  private void updateDestination() throws Exception {
    try {
      workArea.done(mountPoints, feedback);
    } catch (Exception exc) {
      try {
        // Restore from the recovery area before deleting it; if restoring fails, the area is kept,
        // its path is reported as pending, and the restore error replaces the original one.
        recovery();
      } catch (Exception exc2) {
        produceManualRecoveryInstructions();
        deleteWorkArea();
        throw exc2;
      }
      deleteRecoveryArea();
      deleteWorkArea();
      throw exc;
    }
  }

  private void recovery() throws Exception {
    recoveryArea.recovery(feedback);
  }

  private void produceManualRecoveryInstructions() {
    MessagesToHuman.instance()
                   .add("installation.pending", "installation.pending", recoveryArea.getRoot().getAbsolutePath());
  }

  /**
   * Cleanup failures are swallowed so they never hide the exception being handled.
   */
  private void deleteWorkArea() {
    if (workArea == null) return;
    try {
      workArea.remove(feedback);
    } catch (Exception exc) {
      exc.printStackTrace();
      //Failures to remove the work area are ignored.
    }
  }

  private void deleteRecoveryArea() {
    if (recoveryArea == null) {
      MessagesToHuman.instance().remove("remove.rarea");
      return;
    }
    // The message is re-added so a failed removal leaves the path for the user.
    MessagesToHuman.instance().add("remove.rarea", "remove.dir", recoveryArea.getRoot().getAbsolutePath());
    try {
      recoveryArea.remove(feedback);
      MessagesToHuman.instance().remove("remove.rarea");
    } catch (Exception exc) {
      exc.printStackTrace();
      //Failures to remove the recovery area are ignored.
    }
  }

  private void showTitle(String prefix) throws Exception {
    if (title != null) {
      // With title "T" and prefix "Install" this shows "Install: T".
      feedback.showTitle(new StringBuffer(String.valueOf(prefix)).append(": ").append(title).toString());
    } else {
      feedback.showTitle(prefix);
    }
  }

}
