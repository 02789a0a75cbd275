// Stand-in for the Kingdee platform's FileServiceFactory: hands out the folder-backed FileService.
package kd.bos.fileservice;

public class FileServiceFactory {
    public static FileService getAttachmentFileService() {
        return new FileService();
    }
}
