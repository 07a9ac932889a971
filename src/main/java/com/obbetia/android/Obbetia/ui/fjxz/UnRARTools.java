/*
 * Extracts each file entry of a RAR archive into a target folder using junrar, skipping directory
 * entries and any entry whose resolved path lies outside that folder. Entry names are converted to
 * the platform separator, missing parent folders are created, and each file is written through its
 * own stream.
 */
package com.obbetia.android.Obbetia.ui.fjxz;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnRARTools {
 
    public void unrar(File sourceRar, File destDir) throws Exception {
        Archive archive = null;
        FileOutputStream fos = null;
        try {
            archive = new Archive(sourceRar);
            FileHeader fh = archive.nextFileHeader();

            while (fh != null) {
					if(fh.isDirectory()){
                        fh = archive.nextFileHeader();
                        continue;
					}
					
                    // 如果不支持GB2312，需要注意此处
                    String compressFileName = fh.getFileNameW().trim();
                    if (!existZH(compressFileName))
                    	compressFileName = fh.getFileNameString().trim();

                    String filePathName = "";

                    String destDirName = "";

                    // On "/" systems, entry "docs\a.txt" into /x gives /x/docs/a.txt with parent
                    // /x/docs. A bare name still has the separator added after destDir, so
                    // lastIndexOf never returns -1.
                    if (File.separator.equals("/")) {
                        filePathName = destDir + File.separator + compressFileName.replaceAll("\\\\", "/");
                        destDirName = filePathName.substring(0,
                                filePathName.lastIndexOf("/"));
                    } else {
                        filePathName = destDir + File.separator + compressFileName.replaceAll("/", "\\\\");
                        destDirName = filePathName.substring(0,
                                filePathName.lastIndexOf("\\"));
                    }

                    // Passes only the part after destDir, so an entry such as "..\..\b" resolves
                    // outside destDir and is skipped.
                    if (!isInsideDir(destDir, filePathName.substring(destDir.toString().length()))) {
                        fh = archive.nextFileHeader();
                        continue;
                    }

                    File dir = new File(destDirName);
                    if (!dir.exists() || !dir.isDirectory()) {
                        dir.mkdirs();
                    }

                    fos = new FileOutputStream(new File(filePathName));
                    archive.extractFile(fh, fos);
                    fos.close();
                    fos = null;

                fh = archive.nextFileHeader();

            }

            archive.close();
            archive = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (archive != null) {
                try {
                    archive.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. A target equal to
     * destDir or beneath it passes.
     */
    private static boolean isInsideDir(File destDir, String entryName) throws IOException {
        String base = destDir.getCanonicalPath();
        String target = new File(destDir, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    public boolean existZH(String str) {
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }
    
}
