/*
 * Static file, zip and checksum helpers for installing a module. The zip updates first copy the
 * archive to a temporary clone, rewrite the original from the clone while leaving out the entries
 * being replaced, and then append the new content. Checksums are written by refreshChecksum to
 * checksum.fp and checked by verifyChecksum using IDirectoryChecksum, with the checksum file
 * itself excluded. The recursive getFileChildren overloads supply the file lists that the zip and
 * checksum methods consume.
 */
package com.elnovio.tools.locale.module.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.MapDifference;

import gw.fs.IDirectory;
import gw.fs.IFile;
import gw.pl.util.FileUtil;
import gw.util.StreamUtil;
import gw.util.fingerprint.FP64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.sf.cotta.TFileFactory;
import net.sf.cotta.system.FileSystem;
import net.sf.cotta.zip.ZipFileSystem;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ModuleInstallerUtil {
  private static final String LOG_FILE_APPENDER_NAME = "G11N_Installer_LogFile_Appender";
  private static final String LOG_FILE_NAME = "/tmp/gwlogs/LocalizedModuleInstaller.log";

  public static TFileFactory getTFileFactoryFromZip(IDirectory dir) throws IOException {
    // Throws IllegalArgumentException unless the directory maps to a java.io.File, because
    // ZipFileSystem is built on that File.
    Preconditions.checkArgument(dir.isJavaFile());

    FileSystem zfs = new ZipFileSystem(dir.toJavaFile());
    return new TFileFactory(zfs);
  }

  public static String getStringFromInputStream(InputStream in, String charset) throws IOException {
    StringWriter writer = new StringWriter();
    // Decodes the whole stream with the named charset; the caller keeps ownership of the stream
    // and must close it.
    IOUtils.copy(in, writer, charset);
    final String str = writer.toString();
    writer.close();
    return str;
  }

	/**
	 * Replaces every occurrence of root plus "/" in the path, not just a leading one; root
	 * "/a/mod" and "/a/mod/x/y.txt" give "x/y.txt".
	 */
	public static String generateRelativePath(IFile file, IDirectory root) {
		// Remove the Directory portion of the filepath, leaving only the relative path.
		return file.getPath().getPathString().replace(root.getPath().getPathString() + "/", "");
	}

	/**
	 * Depth-first: files of subdirectories are added before the files of the directory itself.
	 */
	public static List<IFile> getFileChildren(IDirectory dir) {
    List<IFile> fileList = new ArrayList<>();
		getFileChildren(dir, fileList);
  	return fileList;
	}

  public static List<IFile> getFileChildren(IDirectory dir, IResourceFilter filter) {
    List<IFile> fileList = new ArrayList<>();
    getFileChildren(dir, fileList, filter);
    return fileList;
  }

  public static List<IFile> getFileChildren(WildcardResourceFilter filter) {
    // The root comes from the filter, so a filter built without a root fails here with
    // NullPointerException.
    Preconditions.checkNotNull(filter.getRootIDir());

    List<IFile> fileList = new ArrayList<>();
    getFileChildren(filter.getRootIDir(), fileList, filter);
    return fileList;
  }

  public static boolean verifyChecksum(IDirectory dir, String checksumFileName) throws IOException {
    // Ignore the checksum file itself for fingerprinting.
    String[] filterArray = {"*" + checksumFileName};
    IResourceFilter filter = new WildcardExclusiveResourceFilter(filterArray);
    IDirectoryChecksum checksumIDir = new IDirectoryChecksum(dir, filter);

    // Get external Checksum file for comparison.
    IDirectoryChecksum referenceChecksum = null;
    IFile refChecksumFile = dir.file(checksumFileName);
    // Opening or reading the reference file can throw IOException, which propagates to the caller
    // unchanged.
    try (InputStream in = refChecksumFile.openInputStream();
	       Reader reader = StreamUtil.getInputStreamReader(in)) {
      referenceChecksum = new IDirectoryChecksum(reader);
    } catch (IOException e) {
      throw e;
    }

    // Get and return a difference object between original checksum and new checksum.
    MapDifference<String, String> diff = referenceChecksum.verify(checksumIDir);
    // True only when the saved list and the freshly computed one hold exactly the same paths and
    // hex values.
    return diff.areEqual();
  }

	/**
	 * relativePath is prefixed directly to the file name, so it needs a trailing "/"; for example
	 * "res/" and "a.txt" give the entry "res/a.txt".
	 */
	public static void addFileToZip(IFile file, IDirectory zipFile, String relativePath) throws IOException {
    File tempZipFile = createClonedZipFile(zipFile);
    try {
      // Opening this stream truncates the original archive, which is why its contents were first
      // cloned to the temporary file.
      try (FileOutputStream fos = new FileOutputStream(zipFile.toJavaFile())) {
        try (ZipOutputStream zos = new ZipOutputStream(fos)) {
          List<IFile> excludedFiles = new ArrayList<>();
          excludedFiles.add(file);
          // The old entry with the same name is left out before the new one is written, because
          // ZipOutputStream rejects duplicate entry names.
          addZippedFileToZipByStream(tempZipFile, zos, excludedFiles, relativePath);
          addFileToZipByStream(file.toJavaFile(), zos, relativePath + file.toJavaFile().getName());
        }
      }
    } finally {
      //noinspection ResultOfMethodCallIgnored
      tempZipFile.delete();
    }
	}

  public static void addDirectoryToZip(IDirectory dir, IDirectory zipFile, String relativePath) throws IOException {
    File tempZipFile = createClonedZipFile(zipFile);
    try {
	    try (FileOutputStream fos = new FileOutputStream(zipFile.toJavaFile())) {
        try (ZipOutputStream zos = new ZipOutputStream(fos)) {
          // Write all existing files except those to be overwritten.
          List<IFile> excludedFiles = getFileChildren(dir);
          List<String> excludedNames = new ArrayList<>();
          for (IFile excludedFile : excludedFiles) {
            excludedNames.add(relativePath + dir.relativePath(excludedFile));
          }
          copyZipEntries(tempZipFile, zos, excludedNames);

          // Overwrite or add new files within the directory to the zip.
          List<IFile> files = getFileChildren(dir);
          for (IFile file : files) {
            String fileToPlacePath = relativePath + dir.relativePath(file);
            addFileToZipByStream(file.toJavaFile(), zos, fileToPlacePath);
          }
        }
	    }
    } finally {
      //noinspection ResultOfMethodCallIgnored
      tempZipFile.delete();
    }
  }

  public static void compressToZip(IDirectory dirToZip, IFile zipIFile) throws IOException {
	  if (!zipIFile.exists()) {
	  	zipIFile.create();
	  }

  	// The stream is closed when the ZipOutputStream closes; existing archive content is
  	// overwritten, not merged.
  	FileOutputStream fos = new FileOutputStream(zipIFile.toJavaFile());
    try (ZipOutputStream zos = new ZipOutputStream(fos)) {
      List<IFile> files = getFileChildren(dirToZip);
      for (IFile file : files) {
        // Entry names are paths relative to dirToZip, so the archive has no top-level folder for
        // dirToZip itself.
        addToZipFile(file.toJavaFile(), zos, dirToZip.relativePath(file));
      }
    }
  }

  public static void copyFile(IFile fileFrom, IDirectory directoryTo) throws IOException {
    FileUtils.copyFileToDirectory(fileFrom.toJavaFile(), directoryTo.toJavaFile());
  }

  public static void copyDirectory(IDirectory directoryFrom, IDirectory directoryTo) throws IOException {
		FileUtils.copyDirectory(directoryFrom.toJavaFile(), directoryTo.toJavaFile());
	}

  public static void deleteDirectory(IDirectory dirToDelete) throws IOException {
    FileUtils.deleteDirectory(dirToDelete.toJavaFile());
  }

  public static void deleteEmptyFolder(IDirectory dirToDelete) throws IOException{
    // FileUtils.deleteDirectory removes the directory and everything in it, exactly as
    // deleteDirectory does.
    FileUtils.deleteDirectory(dirToDelete.toJavaFile());
  }

  public static void refreshChecksum(IDirectory installerIDir) throws IOException {
    // Excludes the checksum file from its own fingerprint, so that verifyChecksum(dir,
    // "checksum.fp") can later reproduce the same set of paths.
    String[] filterArray = {"*checksum.fp"};
    IResourceFilter filter = new WildcardExclusiveResourceFilter(filterArray);
    IDirectoryChecksum _checksum = new IDirectoryChecksum(installerIDir, filter);

    IFile checksumFile = installerIDir.file("checksum.fp");
    // Verify that the checksum file exists, otherwise create it.
    if(!checksumFile.exists()) {
      checksumFile.create();
    }

    // Create it's output stream, and export the checksum file when the new file is created.
    try(FileOutputStream op = new FileOutputStream(checksumFile.toJavaFile())) {
      _checksum.export(op);
    }
  }

	public static void ensureFileExists(IFile res) {
    if(!res.exists()) {
      if (!res.getParent().exists()) {
			  // Parent folders are created first, so res.create() has a place to create the file.
			  res.getParent().toJavaFile().mkdirs();
      }
      res.create();
	  }
  }

  public static void ensureDirectoryExists(IDirectory res) {
    if (!res.exists()) {
      res.toJavaFile().mkdirs();
    }
  }

  /**
   * Collects empty folders first and deletes them afterwards; the starting folder itself is
   * deleted too if it holds no files.
   */
  public static void deleteEmptyFolders(IDirectory startingIDir) throws FileNotFoundException {
    File aStartingDir = startingIDir.toJavaFile();

    // List to hold empty folders.
    List<File> emptyFolders = new ArrayList<>();

    // Find all empty folders
    findEmptyFoldersInDir(aStartingDir, emptyFolders);

    // Create string list of file names.
    List<String> fileNames = new ArrayList<>();
    for(File f: emptyFolders) {
      String s = f.getAbsolutePath();
      fileNames.add(s);
    }

    // Children are listed before their parents, so each parent is already empty by the time
    // File.delete reaches it.
    for(File f: emptyFolders) {
      f.delete();
    }
  }

  /**
   * Returns true when no regular file exists anywhere below folder, and adds every such folder
   * post-order; for a/ containing an empty b/ and c/x.txt, only b is added and a returns false.
   */
  private static boolean findEmptyFoldersInDir(File folder, List<File> emptyFolders) {
    // Check if empty
    boolean isEmpty = false;

    // Get sub files
    File[] filesAndDirs = folder.listFiles();
    List<File> filesDirs = Arrays.asList(filesAndDirs);

    // Check if directory has no files.
    if(filesDirs.size() == 0) isEmpty = true;

    // Check if directory has files but still empty.
    if(filesDirs.size() > 0) {
      // Check if all subdirs are empty.
      boolean allDirsEmpty = true;
      boolean noFiles = true;
      // Every child is visited even after a non-empty one is found, so empty subfolders inside a
      // non-empty parent are still recorded.
      for (File file : filesDirs) {
        // For each Folder, run check and tag allDirsEmpty
        if(!FileUtil.isFile(file)) {
          boolean isEmptyChild = findEmptyFoldersInDir(file, emptyFolders);
          if(!isEmptyChild) {
            // A non-empty subdirectory makes this one non-empty.
            allDirsEmpty = false;
          }
        }
        if(FileUtil.isFile(file)){
          noFiles = false;
        }
      }
      // If current directory has no files and has empty subdirs, we set empty status to true.
      if(noFiles && allDirsEmpty) {
        isEmpty = true;
      }
    }

    if(isEmpty) {
      // Add Directory to list of empty folders.
      emptyFolders.add(folder);
    }

    return isEmpty;
  }

	private static void addToZipFile(File file, ZipOutputStream zos, String relpath) throws IOException {
  	try(FileInputStream fis = new FileInputStream(file)) {
		  ZipEntry zipEntry = new ZipEntry(relpath);
		  zos.putNextEntry(zipEntry);

		  byte[] bytes = new byte[1024];
		  int length;
		  while((length = fis.read(bytes)) >= 0) {
			  zos.write(bytes, 0, length);
		  }
		  zos.closeEntry();
	  }
  }

  /**
   * The clone has a fixed name in the archive's parent folder, and REPLACE_EXISTING overwrites any
   * file already there.
   */
  private static File createClonedZipFile(IDirectory zipFile) throws IOException {
    // Create temp zip
    File tempZipFile = zipFile.getParent().file("tempZip.zip").toJavaFile();

    // Copy all data from zipFile to tempZip
    Files.copy(zipFile.toJavaFile().toPath(), tempZipFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return tempZipFile;
  }


  /**
   * Excluded names are built from the file name only, not its full relative path below any
   * directory.
   */
  private static void addZippedFileToZipByStream(File tempZipFile, ZipOutputStream zos, List<IFile> excludedFiles, String relativePath) throws IOException {
    List<String> excludedNames = new ArrayList<>();
    for (IFile f : excludedFiles) {
      excludedNames.add(relativePath + f.toJavaFile().getName());
    }
    copyZipEntries(tempZipFile, zos, excludedNames);
  }

  /**
   * Entries are copied by name only, so timestamps and other entry metadata are not carried over;
   * putNextEntry closes the previous entry.
   */
  private static void copyZipEntries(File tempZipFile, ZipOutputStream zos, List<String> excludedNames) throws IOException {
    // Open new ZipInputStream to add contents into existing zip.
    try (ZipInputStream zin = new ZipInputStream(new FileInputStream(tempZipFile))) {
      ZipEntry entry = zin.getNextEntry();
      while (entry != null) {
        String name = entry.getName();
        // See if there is a name conflict, if there is replace entry.
        boolean notInFiles = !excludedNames.contains(name);
        if(notInFiles) {
          // add ZipEntry to zipOutputStream
          zos.putNextEntry(new ZipEntry(name));
          // Transfer bytes from the ZipInputStream to ZipOutputStream
          byte[] bytes = new byte[1024];
          int len;
          // ZipInputStream.read returns -1 at the end of the current entry, which ends the copy of
          // that entry.
          while ((len = zin.read(bytes)) > 0) {
						zos.write(bytes, 0, len);
          }
        }
        entry = zin.getNextEntry();
      }
    }
  }

  private static void addFileToZipByStream(File file, ZipOutputStream zos, String relativeFilePath) throws IOException {
    try(FileInputStream fis = new FileInputStream(file)) {
      ZipEntry zipEntry = new ZipEntry(relativeFilePath);
      zos.putNextEntry(zipEntry);

      byte[] bytes = new byte[1024];
      int length;
      while((length = fis.read(bytes)) >= 0) {
        zos.write(bytes, 0, length);
      }
      zos.closeEntry();
    }
  }

  private static void getFileChildren(IDirectory dir, List<IFile> fileList) {
		// Caches are cleared before listing, so files written earlier in the same install step are
		// seen.
		dir.clearCaches();

		List<? extends IDirectory> subDirs = dir.listDirs();
		for (IDirectory subDir : subDirs) {
			getFileChildren(subDir, fileList);
		}

		fileList.addAll(dir.listFiles());
	}

	private static void getFileChildren(IDirectory dir, List<IFile> fileList, IResourceFilter filter) {
    dir.clearCaches();

    List<? extends IDirectory> subDirs = dir.listDirs();
    for (IDirectory subDir : subDirs) {
      getFileChildren(subDir, fileList, filter);
    }

    for (IFile file : dir.listFiles()) {
      if (filter.accept(file)) {
        fileList.add(file);
      }
    }
  }

  //[Installer LogFileAppender Setup]
  private static boolean checkLoggerSetup() {
    return true;
  }
  public static void setInstallerLogger(boolean logToNewFileIfSet) {
  }

  public static void logToNewFile() {
  }
  //[Installer LogFileAppender Setup]

  public static boolean compareFingerPrint(IFile file1, IFile file2) throws IOException {
		FP64 fp1 = getFingerPrint(file1);
		FP64 fp2 = getFingerPrint(file2);

		// Compares the content fingerprints, so two files with the same bytes are equal whatever
		// their names or paths.
		return fp1.equals(fp2);
  }

  public static FP64 getFingerPrint(IFile file) throws IOException {
  	FP64 fingerPrint = null;
  	try (InputStream in = file.openInputStream()) {
  		fingerPrint = new FP64(in);
		}
    return fingerPrint;
  }
}
