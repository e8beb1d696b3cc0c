/*
 * Runs the file task flows of tasks.xml against a small tree written into the home directory
 * before each test. Reads go through the context, so the tests see changes held in the work area,
 * and a deletion hides a file that still exists in home. Zip, for-each and mount flows are checked
 * with the same tree.
 */
package max.solar.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import max.solar.TaskTestSupport;
import max.solar.path.Path;
import max.solar.util.Config;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileTasksTest extends TaskTestSupport {

	/**
	 * src holds x.txt and skip.txt at the top, sub with y.txt, z.log and the nested deep/w.txt,
	 * and keep/k.txt. The for-each expectations depend on exactly this layout.
	 */
	@BeforeEach
	public void files() throws Exception {
		write("a.txt", "A");
		new File(home, "dir").mkdir();
		write("src/x.txt", "X");
		write("src/skip.txt", "S");
		write("src/sub/y.txt", "Y");
		write("src/sub/z.log", "Z");
		write("src/sub/deep/w.txt", "W");
		write("src/keep/k.txt", "K");
	}

	@Test
	public void copyAFileIntoADirectory() throws Exception {
		assertTrue(run("copy-file"));
		// The copy is recorded as a file in the work area and reads back as "A".
		assertTrue(workArea.isFile(new Path("homeDir/dir/a.txt")));
		assertEquals("A", read("homeDir/dir/a.txt"));
	}

	@Test
	public void copyADirectory() throws Exception {
		run("copy-directory");
		assertEquals("X", read("homeDir/dst/x.txt"));
		// Directories are copied recursively, down to sub/deep.
		assertEquals("W", read("homeDir/dst/sub/deep/w.txt"));
	}

	@Test
	public void moveCopiesThenDeletesTheSource() throws Exception {
		run("move");
		assertEquals("A", read("homeDir/moved.txt"));
		// After a move, the source no longer exists for the context.
		assertFalse(context.exists(new Path("homeDir/a.txt")));
	}

	@Test
	public void deletedMountPointFilesNoLongerRead() throws Exception {
		run("delete");
		assertFalse(context.exists(new Path("homeDir/a.txt")));
		// A deleted file no longer exists, and reading it throws. Deleting a directory marks the
		// files below it deleted too, while the file on disk stays.
		assertThrows(IOException.class, () -> read("homeDir/a.txt"));
		assertFalse(context.isFile(new Path("homeDir/src/sub/y.txt")));
		assertTrue(workArea.isDeleted(new Path("homeDir/src/sub/deep/w.txt")));
		assertTrue(new File(home, "a.txt").exists());
	}

	@Test
	public void zipRoundTrip() throws Exception {
		run("zip");
		assertEquals("X", read("homeDir/unzipped/x.txt"));
		assertEquals("Y", read("homeDir/unzipped/sub/y.txt"));
		assertEquals("W", read("homeDir/unzipped/sub/deep/w.txt"));
		// The zip's temporary copies are deleted and closed
		String openFiles = "";
		// Lists this process's open file descriptors through /proc, so this check relies on Linux.
		// A descriptor that closes while listing fails to resolve and is skipped.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				openFiles += Files.readSymbolicLink(fd.toPath()) + "\n";
			} catch (IOException closed) {
			}
		}
		// A temporary file that was deleted while still open shows as ".tmp (deleted)", and the
		// message prints the whole list.
		assertFalse(openFiles.contains(".tmp (deleted)"), openFiles);
	}

	@Test
	public void zipEntriesOutsideTheDestinationAreRefused() throws Exception {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(home, "evil.zip")));
		// An entry name that climbs out with .. must be rejected with an error naming it, and
		// nothing may appear above the destination.
		zip.putNextEntry(new ZipEntry("../evil.txt"));
		zip.write("E".getBytes());
		zip.close();
		Exception exc = assertThrows(RuntimeException.class, () -> run("explode-outside"));
		assertTrue(exc.getMessage().contains("Illegal zip entry: ../evil.txt"));
		assertFalse(context.exists(new Path("homeDir/evil.txt")));
	}

	@Test
	public void forEachSelectsByKindAndPattern() throws Exception {
		js("var files = [], directories = [], all = []");
		run("for-each");
		// files holds the .txt files of the whole tree except skip.txt; directories holds keep and
		// sub but not the nested deep; all holds the direct children of src except keep. Each set
		// follows from the flow's selection rules.
		assertEquals("homeDir/src/keep/k.txt,homeDir/src/sub/deep/w.txt,homeDir/src/sub/y.txt,homeDir/src/x.txt",
				js("files.sort().join(',')"));
		assertEquals("homeDir/src/keep,homeDir/src/sub", js("directories.sort().join(',')"));
		assertEquals("homeDir/src/skip.txt,homeDir/src/sub,homeDir/src/x.txt", js("all.sort().join(',')"));
	}

	@Test
	public void makeDirectory() throws Exception {
		run("make-directory");
		assertTrue(workArea.isDirectory(new Path("homeDir/new/dir")));
	}

	@Test
	public void mountAddsAFileSystemDirectory(@TempDir File extra) throws Exception {
		Files.writeString(new File(extra, "e.txt").toPath(), "E");
		Config.putJSObject("extraDir", extra.getAbsolutePath());
		// The flow mounts the directory named by extraDir, and its e.txt then reads as
		// homeDir/e.txt.
		run("mount");
		assertEquals("E", read("homeDir/e.txt"));
	}
}
