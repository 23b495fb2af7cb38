package business.solroza.account.store;

import business.solroza.R;
import business.surdoc.SurApplication;
import business.solroza.utils.SearchType;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.storage.greenDao.BackupRecordEntity;
import com.obnotro.storage.greenDao.DaoSession;
import com.obnotro.storage.greenDao.Download;
import com.obnotro.storage.greenDao.DownloadDao;
import com.obnotro.storage.greenDao.SurFile;
import com.obnotro.storage.greenDao.SurFileDao;
import com.obnotro.storage.greenDao.SurShareFile;
import com.obnotro.storage.greenDao.SurShareFileDao;
import com.obnotro.storage.greenDao.SurShareFileEntDao;
import com.obnotro.storage.greenDao.UploadDao;
import com.obnotro.storage.greenDao.UploadRecordEntity;
import com.obnotro.storage.greenDao.UserDao;
import com.obnotro.utils.DigestUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class LocalDataStore {
    private static final Object fileLock = new Object();
    private static final Object uploadLock = new Object();
    private static final Object downloadLock = new Object();

    public void resetUserData(String account) {
        deleteAllFiles();
        deleteAllShareFiles();
        clearDownloadTable(account);
        clearUploadTable(account);
        deleteAllUsers();
    }

    public void clearDownloadTable(String account) {
        String name = "DOWNLOAD";
        DownloadDao.renameTable(getDaoSession().getDatabase(), name, DigestUtils.digest(name + account));
    }

    public void clearUploadTable(String account) {
        String name = "UPLOAD";
        UploadDao.renameTable(getDaoSession().getDatabase(), name, DigestUtils.digest(name + account));
    }

    public void resetDownloadTable(String account) {
        String name = "DOWNLOAD";
        DownloadDao.renameTable(getDaoSession().getDatabase(), DigestUtils.digest(name + account), name);
        DownloadDao.createTable(getDaoSession().getDatabase(), true);
    }

    public void resetUploadTable(String account) {
        String name = "UPLOAD";
        UploadDao.renameTable(getDaoSession().getDatabase(), DigestUtils.digest(name + account), name);
        UploadDao.createTable(getDaoSession().getDatabase(), true);
    }

    public DaoSession getDaoSession() {
        return SurApplication.getInstance().getDaoSession();
    }

    private UserDao getUserDao() {
        return getDaoSession().getUserDao();
    }

    private UploadDao getUploadDao() {
        return getDaoSession().getUploadDao();
    }

    private DownloadDao getDownloadDao() {
        return getDaoSession().getDownloadDao();
    }
    private SurFileDao getFileDao() {
        return getDaoSession().getSurFileDao();
    }
    private SurShareFileDao getShareFileDao() {
        return getDaoSession().getSurShareFileDao();
    }

    private SurShareFileEntDao getShareFileEntDao() {
        return getDaoSession().getSurShareFileEntDao();
    }

    public BackupRecordEntity findUser(String account) {
        String sql = " where " + UserDao.Properties.Email.e + " = ? ";
        List<BackupRecordEntity> list = getUserDao().a(sql, account);
        if(list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public Long insertUser(BackupRecordEntity user) {
        return getUserDao().d(user);
    }

    public void updateUser(BackupRecordEntity user) {
        getUserDao().f(user);
    }

    public void deleteAllUsers() {
        getUserDao().e();
    }

    public void deleteAllFiles() {
        getFileDao().e();
    }

    public void deleteAllShareFiles() {
        getShareFileDao().e();
    }
    public void deleteFilesByOwner(String owner) {
        synchronized (fileLock) {
            getFileDao().f().a(SurFileDao.Properties.FilePid.a(owner)).b().b();
        }
    }

    public void replaceFiles(String parent, List<? extends FileInfo> files) {
        synchronized (fileLock) {
            getFileDao().f().a(SurFileDao.Properties.FilePid.a(parent)).b().b();

            List<SurFile> filesToInsert = new ArrayList<>();
            for (FileInfo info : files) {
                SurFile entity = toFileEntity(info);
                filesToInsert.add(entity);
            }
            getFileDao().a(filesToInsert);
        }
    }
    public void deleteFileById(String fileId) {
        getFileDao().f().a(SurFileDao.Properties.FileId.a(fileId)).b().b();
    }

    public void saveFile(FileInfo file) {
        deleteFileById(file.getFileId());
        insertFile(file);
    }
    public void insertFile(FileInfo file) {
        synchronized (fileLock) {
            getFileDao().c(toFileEntity(file));
        }
    }

    public ArrayList<FileInfo> listFiles(String parent, SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            ArrayList<FileInfo> files = new ArrayList<>();
            List<SurFile> fileList = getFileDao().f().a(SurFileDao.Properties.FilePid.a(parent)).a(sort.getFileDBStr()).a().b();
            for (SurFile file : fileList) {
                files.add(toFileInfo(file));
            }
            return files;
        }
    }

    public ArrayList<FileInfo> listFolders(String parent, SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            ArrayList<FileInfo> files = new ArrayList<>();
            List<SurFile> fileList = getFileDao().f()
                    .a(SurFileDao.Properties.FileType.a(1),
                            new WhereCondition[]{SurFileDao.Properties.FilePid.a(parent)})
                    .a(sort.getFileDBStr()).a().b();
            for (SurFile file : fileList) {
                files.add(toFileInfo(file));
            }
            return files;
        }
    }

    private FileInfo toFileInfo(SurFile file) {
        FileInfo info = new FileInfo();

        info.set_id(file.getRowId());
        info.setFileContentDigest(file.getFileContentDigest());
        info.setFileCreateBy(file.getFileCreateBy());
        info.setFileCreateTime(file.getFileCreateTime());
        info.setFileCreator(file.getFileCreator());
        info.setFileDescription(file.getFileDescription());
        info.setFileTags(file.getFileTags());
        info.setFileEncStorageKey(file.getFileEncStorageKey());
        info.setFileVersionId(file.getFileVersionId());
        info.setFileVersionNo(file.getFileVersionNo());
        info.setFileIsShared(file.getFileIsShared());
        info.setFileId(file.getFileId());
        info.setFilePath(file.getFilePath());
        info.setFilePid(file.getFilePid());
        info.setFilePids(file.getFilePids());
        info.setFilePrivs(file.getFilePrivs());
        info.setFileSize(file.getFileSize());
        info.setFileStorageKey(file.getFileStorageKey());
        info.setFileType(file.getFileType());
        info.setFileUpdateBy(file.getFileUpdateBy());
        info.setFileUpdateTime(file.getFileUpdateTime());
        info.setFileUpdator(file.getFileUpdator());

        info.setFileName(file.getFileName());
        info.setCheck(false);
        return info;
    }

    private SurFile toFileEntity(FileInfo info) {
        return new SurFile(
                null,
                info.getFileName(),
                info.getFileContentDigest(),
                info.getFileCreateBy(),
                info.getFileCreateTime(),
                info.getFileCreator(),
                info.getFileDescription(),
                info.getFileTags(),
                info.getFileEncStorageKey(),
                info.getFileVersionId(),
                info.getFileVersionNo(),
                info.getFileIsShared(),
                info.getFileId(),
                info.getFilePath(),
                info.getFilePid(),
                info.getFilePids(),
                info.getFilePrivs(),
                info.getFileSize(),
                info.getFileStorageKey(),
                info.getFileType(),
                info.getFileUpdateBy(),
                info.getFileUpdateTime(),
                info.getFileUpdator()
        );
    }

    public void replaceOwnShares(List<ShareFileInfo> files) {
        synchronized (fileLock) {
            getShareFileDao().f().a(SurShareFileDao.Properties.IsMyShare.a(true)).b().b();

            List<SurShareFile> filesToInsert = new ArrayList<>();
            for (ShareFileInfo info : files) {
                SurShareFile entity = toShareEntity(info, true);
                filesToInsert.add(entity);
            }
            getShareFileDao().a(filesToInsert);
        }
    }

    public void replaceReceivedShares(List<ShareFileInfo> files) {
        synchronized (fileLock) {
            getShareFileDao().f().a(SurShareFileDao.Properties.IsMyShare.a(false)).b().b();

            List<SurShareFile> filesToInsert = new ArrayList<>();
            for (ShareFileInfo info : files) {
                SurShareFile entity = toShareEntity(info, false);
                filesToInsert.add(entity);
            }
            getShareFileDao().a(filesToInsert);
        }
    }

    public ArrayList<ShareFileInfo> listReceivedShares(SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            List<SurShareFile> fileList;
            ArrayList<ShareFileInfo> files = new ArrayList<>();
            fileList = getShareFileDao().f().a(SurShareFileDao.Properties.IsMyShare.a(false)).a(sort.getFileDBStr()).a().b();
            for (SurShareFile file : fileList) {
                files.add(toShareFileInfo(file));
            }
            return files;
        }
    }

    public ArrayList<ShareFileInfo> listOwnShares(SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            List<SurShareFile> fileList;
            ArrayList<ShareFileInfo> files = new ArrayList<>();
            fileList = getShareFileDao().f().a(SurShareFileDao.Properties.IsMyShare.a(true)).a(sort.getFileDBStr()).a().b();
            for (SurShareFile file : fileList) {
                files.add(toShareFileInfo(file));
            }
            return files;
        }
    }

    public ArrayList<ShareFileInfo> listShareEntries(SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            List<SurShareFile> fileList;
            ArrayList<ShareFileInfo> files = new ArrayList<>();
            fileList = getShareFileEntDao()
                    .f()
                    .a(SurShareFileEntDao.Properties.IsMyShare.a(false),
                            new WhereCondition[]{SurShareFileEntDao.Properties.ShareType.a(1)})
                    .a(sort.getFileDBStr()).a().b();
            for (SurShareFile file : fileList) {
                files.add(toShareFileInfo(file));
            }
            return files;
        }
    }

    public void replaceShareEntries(List<ShareFileInfo> files) {
        synchronized (fileLock) {
            getShareFileEntDao().f().a(SurShareFileEntDao.Properties.IsMyShare.a(false)).b().b();

            List<SurShareFile> filesToInsert = new ArrayList<>();
            for (ShareFileInfo info : files) {
                SurShareFile entity = null;
                entity = toShareEntity(info, false);
                filesToInsert.add(entity);
            }
            getShareFileEntDao().a(filesToInsert);
        }
    }

    private ShareFileInfo toShareFileInfo(SurShareFile file) {
        ShareFileInfo info = new ShareFileInfo();

        info.set_id(file.getRowId());
        info.setFileContentDigest(file.getEmail());
        info.setFileCreateBy(file.getEmpNo());
        info.setFileCreateTime(file.getId());
        info.setFileCreator(file.getJwt());
        info.setFileDescription(file.getAddress());
        info.setFileTags(file.getAvatarFileName());
        info.setFileEncStorageKey(file.getMobile());
        info.setFileVersionId(file.getName());
        info.setFileVersionNo(file.getOrgs());
        info.setFileIsShared(file.getPosition());
        info.setFileId(file.getPrivateKey());
        info.setFilePath(file.getPublicKeyX());
        info.setFilePid(file.getPublicKeyY());
        info.setFilePids(file.getRealName());
        info.setFilePrivs(file.getRootRecycleBinId());
        info.setFileSize(file.getSex());
        info.setFileStorageKey(file.getTelephone());
        info.setFileType(file.getEncryption());
        info.setFileUpdateBy(file.getAudioSize());
        info.setFileUpdateTime(file.getDocSize());
        info.setFileUpdator(file.getOtherSize());
        info.setFileName(file.getDepts());
        info.setSharefileCreateBy(file.getPicSize());
        info.setSharefileCreateTime(file.getTotalSpace());
        info.setSharefileCreator(file.getUsedSpace());
        info.setSharefileDescription(file.getVideoSize());
        info.setSharefileId(file.getUserType());
        info.setSharefilePid(file.getWeixinOpenId());
        info.setSharefilePids(file.getWeixinPic());
        info.setSharefilePis(file.getWeixinUsername());
        info.setSharefilePrivs(file.getIsManagerEnterpriseTotalspace());
        info.setSharefileType(file.getStatusCode());
        info.setIsRootSharefile(file.getTypeCode());
        info.setSharefileUpdateBy(file.getExtraName());
        info.setSharefileUpdateTime(file.getExtraCount());
        info.setSharefileUpdator(file.getExtraText());
        info.setShareType(file.getExtraInteger());

        info.setCheck(false);
        return info;
    }

    private SurShareFile toShareEntity(ShareFileInfo info, boolean isMyShare) {
        return new SurShareFile(
                null,
                info.getFileName(),
                info.getFileContentDigest(),
                info.getFileCreateBy(),
                info.getFileCreateTime(),
                info.getFileCreator(),
                info.getFileDescription(),
                info.getFileTags(),
                info.getFileEncStorageKey(),
                info.getFileVersionId(),
                info.getFileVersionNo(),
                info.getFileIsShared(),
                info.getFileId(),
                info.getFilePath(),
                info.getFilePid(),
                info.getFilePids(),
                info.getFilePrivs(),
                info.getFileSize(),
                info.getFileStorageKey(),
                info.getFileType(),
                info.getFileUpdateBy(),
                info.getFileUpdateTime(),
                info.getFileUpdator(),
                info.getSharefileCreateBy(),
                info.getSharefileCreateTime(),
                info.getSharefileCreator(),
                info.getSharefileDescription(),
                info.getSharefileId(),
                info.getSharefilePid(),
                info.getSharefilePids(),
                info.getSharefilePis(),
                info.getSharefilePrivs(),
                info.getSharefileType(),
                info.getIsRootSharefile(),
                info.getSharefileUpdateBy(),
                info.getSharefileUpdateTime(),
                info.getSharefileUpdator(),
                isMyShare,
                info.getShareType()
        );
    }

    public Long insertUpload(UploadRecordEntity record) {
        synchronized (uploadLock) {
            return getUploadDao().c(record);
        }
    }

    public UploadRecordEntity findUploadByPath(String filePath, String fileName) {
        synchronized (uploadLock) {
            List<UploadRecordEntity> list = getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.FilePath.a(filePath),
                            new WhereCondition[]{UploadDao.Properties.FileName.a(fileName)}
                    ).a().b();
            if(list.size() == 0) {
                return null;
            } else if(list.size() > 1) {
                throw new RuntimeException("the path records has more than 1:["+filePath+"/"+fileName+"]");
            } else {
                return list.get(0);
            }
        }
    }

    public UploadRecordEntity getUpload(long id) {
        synchronized (uploadLock) {
            return getUploadDao().b(id);
        }
    }

    public void updateUpload(UploadRecordEntity record) {
        synchronized (uploadLock) {
            getUploadDao().f(record);
        }
    }

    public void deleteUpload(Long id) {
        synchronized (uploadLock) {
            getUploadDao().e(id);
        }
    }

    public List<UploadRecordEntity> listFailedUploads() {
        synchronized (uploadLock) {
            return getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.a(9991),
                            UploadDao.Properties.UploadFlag.a(9992),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.a(9998),
                                    UploadDao.Properties.UploadFlag.a(9997)}
                    ).c();
        }
    }

    public void deleteCompletedUploads() {
        synchronized (uploadLock) {
            getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.b(9995),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.b(9989)}
                    ).b().b();
        }
    }

    public List<UploadRecordEntity> listUploadsInProgress() {
        synchronized (uploadLock) {
            return getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.b(9995),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.b(9989)}
                    ).c();
        }
    }

    public List<UploadRecordEntity> listFinishedUploads() {
        synchronized (uploadLock) {
            return getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.a(9995),
                            UploadDao.Properties.UploadFlag.a(9989),
                            new WhereCondition[0]
                    ).c();
        }
    }

    public void markUploadsPending() {
        synchronized (uploadLock) {
            List<UploadRecordEntity> list = getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.b(9995),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.b(9989)}
                    ).c();
            for(UploadRecordEntity upload : list) {
                upload.setRetryCount(9993);
            }
            getUploadDao().b(list);
        }
    }

    public void deleteFinishedUploadRecords() {
        synchronized (uploadLock) {
            getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.a(9995),
                            UploadDao.Properties.UploadFlag.a(9989),
                            new WhereCondition[0]
                    ).b().b();
        }
    }

    public List<UploadRecordEntity> listWaitingUploads() {
        synchronized (uploadLock) {
            return getUploadDao()
                    .f()
                    .a(UploadDao.Properties.UploadFlag.a(9991))
                    .a().b();
        }
    }

    /**
     * Puts uploads flagged 9996 or 9993 back to 9991.
     */
    public void resetInterruptedUploads() {
        synchronized (uploadLock) {
            List<UploadRecordEntity> list = getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.a(9996),
                            UploadDao.Properties.UploadFlag.a(9993),
                            new WhereCondition[0]
                    ).c();
            for(UploadRecordEntity upload : list) {
                upload.setRetryCount(9991);
                getUploadDao().f(upload);
            }
        }
    }

    public void resetFailedUploads() {
        synchronized (uploadLock) {
            List<UploadRecordEntity> list = getUploadDao()
                    .f()
                    .a(
                            UploadDao.Properties.UploadFlag.a(9992),
                            UploadDao.Properties.UploadFlag.a(9998),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.a(9997)}
                    ).c();
            for(UploadRecordEntity upload : list) {
                upload.setRetryCount(9991);
                getUploadDao().f(upload);
            }
        }
    }

    public Long saveDownload(Download download) {
        synchronized (downloadLock) {
            List<Download> sameFiles = getDownloadDao().f()
                    .a(DownloadDao.Properties.SavePath.a(download.getSavePath()),
                            new WhereCondition[]{DownloadDao.Properties.SaveName.a(download.getSaveName())})
                    .a().b();
            if (sameFiles != null && sameFiles.size() != 0) {
                Download existDownload = sameFiles.get(0);
                download.set_id(existDownload.get_id());
                getDownloadDao().f(download);
                return existDownload.get_id();
            } else {
                return getDownloadDao().c(download);
            }
        }
    }

    public Download getDownload(long id) {
        synchronized (downloadLock) {
            return getDownloadDao().b(id);
        }
    }

    public Download findDownloadByFileId(String fileId) {
        synchronized (downloadLock) {
            List<Download> list = getDownloadDao().f().a(DownloadDao.Properties.FileId.a(fileId)).a().b();
            if(list.size() == 0) {
                return null;
            } else if(list.size() > 1) {
                throw new RuntimeException("the fileId records has more than 1:["+fileId+"]");
            } else {
                return list.get(0);
            }
        }
    }

    public List<Download> listPendingDownloads() {
        synchronized (downloadLock) {
        return getDownloadDao().f().a(DownloadDao.Properties.DownloadFlag.a(9991),
                getDownloadDao().f().c(DownloadDao.Properties.DownloadFlag.a(9996),
                DownloadDao.Properties.DownloadFlag.a(
                        SurApplication.getInstance().getResources().getInteger(R.integer.wifi_close))),
                new WhereCondition[0])
                .c();
        }
    }

    public int countCompletedDownloads() {
        synchronized (downloadLock) {
            return getDownloadDao()
                    .f()
                    .a(DownloadDao.Properties.DownloadFlag.a(9998))
                    .c().size();
        }
    }

    public int countActiveDownloads() {
        synchronized (downloadLock) {
            return getDownloadDao()
                    .f()
                    .a(DownloadDao.Properties.DownloadFlag.b(9998))
                    .c().size();
        }
    }

    public void resetInterruptedDownloads() {
        synchronized (downloadLock) {
            List<Download> list = getDownloadDao()
                    .f()
                    .a(
                            DownloadDao.Properties.DownloadFlag.a(9992),
                            DownloadDao.Properties.DownloadFlag.a(9997),
                            new WhereCondition[]{DownloadDao.Properties.DownloadFlag.a(9995)}
                    ).c();
            for(Download download : list) {
                download.setDownloadFlag(9991);
                getDownloadDao().f(download);
            }
        }
    }

    public List<Download> listDownloads(SearchType.Sort.SortEnum sortEnum) {
        synchronized (downloadLock) {
            return getDownloadDao()
                    .f()
                    .a(DownloadDao.Properties.DownloadFlag)
                    .a(sortEnum.getDownloadFileDBStr())
                    .a()
                    .b();
        }
    }

    public void deleteDownload(Long id) {
        getDownloadDao().e(id);
    }

    public void updateDownload(Download download) {
        synchronized (downloadLock) {
            getDownloadDao().f(download);
        }
    }

    // Searches downloads flagged 9998 by name, narrowed by type, date and size filters.
    public List<Download> searchDownloads(String filename, SearchType.Sort.SortEnum sortEnum, SearchType.Type.TypeEnum typeEnum, SearchType.Date.DateEnum dateEnum, SearchType.Size.SizeEnum sizeEnum) {
        synchronized (downloadLock) {
            StringBuilder conditions = new StringBuilder()
                    .append(DownloadDao.Properties.FileName.e).append(" LIKE ? ESCAPE '/' AND ")
                    .append(DownloadDao.Properties.DownloadFlag.e).append(" = ? ")
                    .append(typeEnum.getDownloadFileDBStr() + " COLLATE NOCASE ")
                    .append(dateEnum.getDownloadFileDBStr())
                    .append(sizeEnum.getDownloadFileDBStr());
            return getDownloadDao().f()
                    .a(new WhereCondition.StringCondition(conditions.toString(), "%" + filename + "%", 9998))
                    .a(sortEnum.getDownloadFileDBStr())
                    .a()
                    .b();
        }
    }
}
