/*
 * Manages a history directory under a home directory, creating it on construction, and wraps its
 * entries as RecoveryArea objects. newRecoveryArea picks the first unused name built from the
 * prefix, the current time to the second and a counter. getRecoveryAreas collects the existing
 * prefixed entries in sorted order. deleteIfEmpty removes the directory once nothing is left in
 * it.
 */
package max.solar;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import max.solar.feedback.MessagesToHuman;
import max.solar.util.Utils;

/**
 * The installation history is a directory (named '.setup-history') that
 * has sub-directories entries, one for each installation. The tree
 * structure will be as follows:<p>
 * <ul>
 *    <li>.setup-history
 *    <ul>
 *        <li>.setup-&lt;date and time&gt;-&lt;counter&gt;
 *        <ul>
 *            <li>recovery files and directories</li>
 *        </ul>
 *        </li>
 *        <li>.setup-&lt;date and time&gt;-&lt;counter&gt;
 *        <ul>
 *            ...
 *        </ul>
 *        </li>
 *    </ul>
 *    </li>
 * </ul>
 * </p>
 *
 *
 */
public class InstallationHistory {

  public static final String DEFAULT_HISTORY_DIR = ".setup-history";
  public static final String SETUP_PFX = ".setup-";

  private File historyDir = null;

  public InstallationHistory(File homeDir) throws IOException {
    historyDir = new File(homeDir, DEFAULT_HISTORY_DIR);
    initHistory();
  }

  public InstallationHistory(File homeDir, String historyDir) throws IOException {
    this.historyDir = new File(homeDir, historyDir);
    initHistory();
  }

  public RecoveryArea newRecoveryArea() throws Exception {
    // Counter 1 formats as 0001. If the name for the current second is taken, the loop retries
    // with 0002. Because the time is re-read on each pass, later names may carry a later second.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    NumberFormat numberFormat = new DecimalFormat("0000");
    int idx = 1;
    while (true) {
      Date date = new Date();
      String rarea = new StringBuffer(SETUP_PFX)
                           .append(dateFormat.format(date))
                           .append("-").append(numberFormat.format(idx))
                           .toString();
      File f = new File(historyDir, rarea);
      if (f.exists()) {
        ++idx;
      } else {
        // Registers a "remove.rarea" message naming the new directory. It stays registered until
        // removed under the same key.
        MessagesToHuman.instance().add("remove.rarea", "remove.dir", f.getAbsolutePath());
        return new RecoveryArea(f);
      }
    }

  }

  /**
   * Get all the recovery areas in this installation history
   * Recovery areas must begin with ".setup-" prefix.
   */
  public RecoveryArea[] getRecoveryAreas() throws Exception {
    // A TreeSet orders the areas by RecoveryArea's own ordering and drops entries that compare
    // equal.
    Set set = new TreeSet();

    File[] list = historyDir.listFiles();
    for (int i=0; i< list.length; ++i) {
      File f = list[i];
      // Entries whose names lack the prefix are skipped and never become recovery areas.
      if (!f.getName().startsWith(SETUP_PFX)) continue;
      RecoveryArea rarea = new RecoveryArea(f);
      set.add(rarea);
    }

    RecoveryArea[] ret = new RecoveryArea[set.size()];
    set.toArray(ret);
    return ret;
  }

  public void deleteIfEmpty() throws IOException {
    File[] list = historyDir.listFiles();
    // Removal happens only when the directory holds no entries at all, prefixed or not.
    if (list.length == 0) {
      // The message is cleared only after rmdir returns, so a failure leaves it registered for
      // reporting.
      MessagesToHuman.instance().add("remove.history", "remove.dir", historyDir.getAbsolutePath());
      Utils.rmdir(historyDir, true);
      MessagesToHuman.instance().remove("remove.history");
    }
  }

  private void initHistory() throws IOException {
    // An existing directory is reused as is; an existing plain file with that name is an error.
    if (historyDir.exists()) {
      if (!historyDir.isDirectory()) {
        throw new IOException(new StringBuffer()
              .append(historyDir).append(" is a file")
              .toString());
      }
      return;
    }

    historyDir.mkdirs();
    // The result of mkdirs is not checked, so the directory's existence is tested afterwards.
    if (!historyDir.exists()) {
      throw new IOException(new StringBuffer("Cannot create directory ")
        .append(historyDir)
        .toString());
    }
  }
}
