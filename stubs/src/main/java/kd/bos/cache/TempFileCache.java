// Stand-in for the Kingdee platform's TempFileCache: keeps a temp file through the folder-backed FileService and gives its download URL.
package kd.bos.cache;

import java.io.InputStream;
import java.util.UUID;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;

public class TempFileCache {
    private static final String URL = "tempfile/download.do?configKey=redis.serversForCache&id=";

    /** 存临时文件，返回相对下载地址（timeout 秒不计） */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        // Unlike the platform cache, files stored here never expire.
        String id = "tempfile-" + UUID.randomUUID();
        FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, "temp/" + id, in));
        return URL + id;
    }

    /** 按下载地址（可带前缀和会话参数）取临时文件 */
    public InputStream getInputStream(String url) {
        int at = url.indexOf("id=tempfile-");
        if (at < 0) {
            throw new IllegalArgumentException("not a temp file url: " + url);
        }
        String id = url.substring(at + 3).split("&")[0];
        return FileServiceFactory.getAttachmentFileService().getInputStream("temp/" + id);
    }
}
