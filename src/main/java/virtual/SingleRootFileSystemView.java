/*
 * Gives a file chooser a single root, the given folder made absolute, which is also its default
 * and home folder. getParentDirectory returns null at that root, so navigation cannot climb above
 * it.
 */
package virtual;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * File system view whose only root is the given folder, so a chooser cannot leave it.
 */
public class SingleRootFileSystemView extends FileSystemView {
	private final File root;
	private final File[] roots;

	public SingleRootFileSystemView(File root) {
		this.root = root.getAbsoluteFile();
		this.roots = new File[] {this.root};
	}

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		// If NewFolder already exists, mkdir returns false and the existing file is handed back.
		File folder = createFileObject(containingDir, "NewFolder");
		folder.mkdir();
		return folder;
	}

	@Override
	public File getDefaultDirectory() { return root; }

	@Override
	public File getHomeDirectory() { return root; }

	@Override
	public File[] getRoots() { return roots; }

	@Override
	public boolean isRoot(File file) { return root.equals(file.getAbsoluteFile()); }

	@Override
	public File getParentDirectory(File dir) {
		return dir == null || isRoot(dir) ? null : super.getParentDirectory(dir);
	}
}
