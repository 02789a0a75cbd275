// Stand-in for the Kingdee platform's FileService: keeps uploaded files in a folder under target/ (system property host.files).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Report;

public class FileService {
    private static Path file(String path) {
        return Paths.get(System.getProperty("host.files", "target/host-files"), path);
    }

    /** 存文件，返回其路径；报告的 files 段记一笔 */
    public String upload(FileItem item) {
        try {
            Path target = file(item.getPath());
            Files.createDirectories(target.getParent());
            long size = Files.copy(item.getInStream(), target, StandardCopyOption.REPLACE_EXISTING);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("path", item.getPath());
            entry.put("size", size);
            Report.add("files", entry);
            return item.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(file(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
