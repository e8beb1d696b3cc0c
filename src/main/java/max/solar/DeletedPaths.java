package max.solar;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import max.solar.feedback.Feedback;
import max.solar.mount.MountPoints;
import max.solar.path.Path;

/**
 * Stores logically deleted paths.
 *
 *
 *
 */
class DeletedPaths {

  /**
   * Paths are deduplicated by Path's equals and hashCode, so marking the same path twice keeps one
   * entry.
   */
  private Set deletedPaths = new HashSet();

  public void markDeleted(Path path) {
    if (deletedPaths.contains(path)) return;
    deletedPaths.add(path);
  }

  public boolean isDeleted(Path path) {
    return deletedPaths.contains(path);
  }


  /**
   * Removes the path and all of its ancestors from the deleted paths.
   */
  public void recover(Path path) {
    // Only the path and its ancestors up to the root are un-marked; deleted descendants stay
    // deleted.
    if (deletedPaths.contains(path)) {
      deletedPaths.remove(path);
    }

    while (path.hasParent()) {
      path = path.getParent();
      if (deletedPaths.contains(path)) {
        deletedPaths.remove(path);
      }
    }

  }

  /**
   * Read-only view that still reflects later marks and recoveries.
   */
  public Set getDeletedPaths() {
    return Collections.unmodifiableSet(deletedPaths);
  }

  /**
   * Delete the paths from some fs corresponding to the provided mount
   * points collection.
   *
   * @param mountPoints Collection of mount points to extract
   * the final fs to delete the elements.
   */
  public void delete(final MountPoints mountPoints, final Feedback feedback) throws IOException {
    // HashSet order is unspecified, so a parent may be deleted before its children.
    try {
      final Iterator i = deletedPaths.iterator();
      final int N = deletedPaths.size();
      int counter = 0;
      while (i.hasNext()) {
        final Path path = (Path) i.next();
        feedback.pushLabel("deletedPaths.label", "Deleting "+path.getFullPath());
        // Incremented before reporting so the bar runs 1..N, e.g. 3 paths show 1/3, 2/3, 3/3.
        ++counter;
        feedback.pushProgressive("deletedPaths.bar", counter, N);
        mountPoints.delete(path);
      }
    } finally {
      feedback.remove("deletedPaths.bar");
      feedback.remove("deletedPaths.label");
    }
  }


}
