/*
 * Persists local data through the application's greenDAO DaoSession: user rows, cached file
 * listings keyed by parent id, share lists split by an IsMyShare flag, and upload and download
 * task records whose state is an integer flag. Three static locks serialize access per data group
 * across all instances. Status methods select records by flag values and several rewrite flags
 * back to 9991. On logout the current DOWNLOAD and UPLOAD tables are renamed to names derived from
 * a digest of table name plus account. resetDownloadTable and resetUploadTable rename them back
 * and create empty tables when none were parked.
 */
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
import com.obnotro.storage.greenDao.User;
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
    /**
     * Static, so every LocalDataStore instance contends on the same monitors. fileLock is taken by
     * the file-listing and share-list methods, uploadLock by the upload methods, and downloadLock
     * by the download methods.
     */
    private static final Object fileLock = new Object();
    private static final Object uploadLock = new Object();
    private static final Object downloadLock = new Object();

    public void resetUserData(String account) {
        // Files, shares and users are deleted outright. The download and upload tables are moved
        // aside under account-specific names, so their rows survive for a later reset with the
        // same account.
        deleteAllFiles();
        deleteAllShareFiles();
        clearDownloadTable(account);
        clearUploadTable(account);
        deleteAllUsers();
    }

    public void clearDownloadTable(String account) {
        String name = "DOWNLOAD";
        // The parked name is the digest of "DOWNLOAD" + account. For account "a" that is the
        // digest of "DOWNLOADa", and only resetDownloadTable("a") finds it again.
        DownloadDao.renameTable(getDaoSession().getDatabase(), name, DigestUtils.digest(name + account));
    }

    public void clearUploadTable(String account) {
        String name = "UPLOAD";
        UploadDao.renameTable(getDaoSession().getDatabase(), name, DigestUtils.digest(name + account));
    }

    public void resetDownloadTable(String account) {
        String name = "DOWNLOAD";
        // Renames the parked table back first. createTable with ifNotExists true then adds an
        // empty DOWNLOAD table when nothing was parked.
        DownloadDao.renameTable(getDaoSession().getDatabase(), DigestUtils.digest(name + account), name);
        DownloadDao.createTable(getDaoSession().getDatabase(), true);
    }

    public void resetUploadTable(String account) {
        String name = "UPLOAD";
        UploadDao.renameTable(getDaoSession().getDatabase(), DigestUtils.digest(name + account), name);
        UploadDao.createTable(getDaoSession().getDatabase(), true);
    }

    public DaoSession getDaoSession() {
        // Fetched from the application on every call, so this class holds no session of its own.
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
        // Raw WHERE fragment on the Email column with the account bound as a parameter. Only the
        // first match is used, and null is returned when there is none.
        String sql = " where " + UserDao.Properties.Email.columnName + " = ? ";
        List<BackupRecordEntity> list = getUserDao().queryRaw(sql, account);
        if(list == null || list.size() == 0) {
            return null;
        } else {
            return list.get(0);
        }
    }

    public Long insertUser(BackupRecordEntity user) {
        // insertOrReplace replaces an existing row with the same primary key instead of failing.
        return getUserDao().insertOrReplace(user);
    }

    public void updateUser(BackupRecordEntity user) {
        // greenDAO update matches by primary key, so the entity must carry the id of a stored row.
        getUserDao().update(user);
    }

    public void deleteAllUsers() {
        getUserDao().deleteAll();
    }

    public void deleteAllFiles() {
        getFileDao().deleteAll();
    }

    public void deleteAllShareFiles() {
        getShareFileDao().deleteAll();
    }
    public void deleteFilesByOwner(String owner) {
        // Matches the FilePid column against the given value.
        synchronized (fileLock) {
            getFileDao().queryBuilder().where(SurFileDao.Properties.FilePid.eq(owner)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void replaceFiles(String parent, List<? extends FileInfo> files) {
        synchronized (fileLock) {
            // Deletion and insertion happen under one fileLock hold, so listFiles on another
            // thread sees either the old or the new children, never a mix. An empty list just
            // removes every child of parent.
            getFileDao().queryBuilder().where(SurFileDao.Properties.FilePid.eq(parent)).buildDelete().executeDeleteWithoutDetachingEntities();

            List<SurFile> filesToInsert = new ArrayList<>();
            for (FileInfo info : files) {
                SurFile entity = toFileEntity(info);
                filesToInsert.add(entity);
            }
            getFileDao().insertInTx(filesToInsert);
        }
    }
    public void deleteFileById(String fileId) {
        // Takes no lock. saveFile therefore runs this delete and the locked insert as two separate
        // steps.
        getFileDao().queryBuilder().where(SurFileDao.Properties.FileId.eq(fileId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void saveFile(FileInfo file) {
        // Removes every row with the same file id before inserting, so repeated saves leave one
        // row for that id.
        deleteFileById(file.getFileId());
        insertFile(file);
    }
    public void insertFile(FileInfo file) {
        synchronized (fileLock) {
            getFileDao().insert(toFileEntity(file));
        }
    }

    public ArrayList<FileInfo> listFiles(String parent, SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            ArrayList<FileInfo> files = new ArrayList<>();
            // The sort enum supplies a raw ORDER BY fragment. Each row becomes a FileInfo with
            // check reset to false.
            List<SurFile> fileList = getFileDao().queryBuilder().where(SurFileDao.Properties.FilePid.eq(parent)).orderRaw(sort.getFileDBStr()).build().list();
            for (SurFile file : fileList) {
                files.add(toFileInfo(file));
            }
            return files;
        }
    }

    public ArrayList<FileInfo> listFolders(String parent, SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            ArrayList<FileInfo> files = new ArrayList<>();
            // The two conditions are ANDed: FileType equal to 1 and FilePid equal to parent.
            List<SurFile> fileList = getFileDao().queryBuilder()
                    .where(SurFileDao.Properties.FileType.eq(1),
                            new WhereCondition[]{SurFileDao.Properties.FilePid.eq(parent)})
                    .orderRaw(sort.getFileDBStr()).build().list();
            for (SurFile file : fileList) {
                files.add(toFileInfo(file));
            }
            return files;
        }
    }

    private FileInfo toFileInfo(SurFile file) {
        FileInfo info = new FileInfo();

        // Copies the database row id into _id. toFileEntity ignores _id and passes null instead.
        info.set_id(file.getRowId());
        info.setFileContentDigest(file.getContentDigest());
        info.setFileCreateBy(file.getCreateBy());
        info.setFileCreateTime(file.getCreateTime());
        info.setFileCreator(file.getCreator());
        info.setFileDescription(file.getDescription());
        info.setFileTags(file.getTags());
        info.setFileEncStorageKey(file.getEncStorageKey());
        info.setFileVersionId(file.getFileVersionId());
        info.setFileVersionNo(file.getFileVersionNo());
        info.setFileIsShared(file.getFileIsShared());
        info.setFileId(file.getId());
        info.setFilePath(file.getPath());
        info.setFilePid(file.getPid());
        info.setFilePids(file.getPids());
        info.setFilePrivs(file.getPrivs());
        info.setFileSize(file.getSize());
        info.setFileStorageKey(file.getStorageKey());
        info.setFileType(file.getType());
        info.setFileUpdateBy(file.getUpdateBy());
        info.setFileUpdateTime(file.getUpdateTime());
        info.setFileUpdator(file.getUpdator());

        info.setFileName(file.getName());
        info.setCheck(false);
        return info;
    }

    private SurFile toFileEntity(FileInfo info) {
        // A null first argument lets greenDAO assign a new row id on insert. The remaining
        // arguments must follow the SurFile constructor order.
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
            // Only rows with IsMyShare true are replaced. Received shares (false) are left as they
            // are.
            getShareFileDao().queryBuilder().where(SurShareFileDao.Properties.IsMyShare.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();

            List<User> filesToInsert = new ArrayList<>();
            for (ShareFileInfo info : files) {
                User entity = toShareEntity(info, true);
                filesToInsert.add(entity);
            }
            getShareFileDao().insertInTx(filesToInsert);
        }
    }

    public void replaceReceivedShares(List<ShareFileInfo> files) {
        synchronized (fileLock) {
            // Mirror of replaceOwnShares for IsMyShare false rows.
            getShareFileDao().queryBuilder().where(SurShareFileDao.Properties.IsMyShare.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();

            List<User> filesToInsert = new ArrayList<>();
            for (ShareFileInfo info : files) {
                User entity = toShareEntity(info, false);
                filesToInsert.add(entity);
            }
            getShareFileDao().insertInTx(filesToInsert);
        }
    }

    public ArrayList<ShareFileInfo> listReceivedShares(SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            List<User> fileList;
            ArrayList<ShareFileInfo> files = new ArrayList<>();
            fileList = getShareFileDao().queryBuilder().where(SurShareFileDao.Properties.IsMyShare.eq(false)).orderRaw(sort.getFileDBStr()).build().list();
            for (User file : fileList) {
                files.add(toShareFileInfo(file));
            }
            return files;
        }
    }

    public ArrayList<ShareFileInfo> listOwnShares(SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            List<User> fileList;
            ArrayList<ShareFileInfo> files = new ArrayList<>();
            fileList = getShareFileDao().queryBuilder().where(SurShareFileDao.Properties.IsMyShare.eq(true)).orderRaw(sort.getFileDBStr()).build().list();
            for (User file : fileList) {
                files.add(toShareFileInfo(file));
            }
            return files;
        }
    }

    public ArrayList<ShareFileInfo> listShareEntries(SearchType.Sort.SortEnum sort) {
        synchronized (fileLock) {
            List<User> fileList;
            ArrayList<ShareFileInfo> files = new ArrayList<>();
            // Reads the separate SurShareFileEnt table. Both conditions must hold: IsMyShare false
            // and ShareType equal to 1.
            fileList = getShareFileEntDao()
                    .queryBuilder()
                    .where(SurShareFileEntDao.Properties.IsMyShare.eq(false),
                            new WhereCondition[]{SurShareFileEntDao.Properties.ShareType.eq(1)})
                    .orderRaw(sort.getFileDBStr()).build().list();
            for (User file : fileList) {
                files.add(toShareFileInfo(file));
            }
            return files;
        }
    }

    public void replaceShareEntries(List<ShareFileInfo> files) {
        synchronized (fileLock) {
            // Clears every IsMyShare false row in the Ent table, whatever its ShareType. Inserted
            // rows take ShareType from each info.
            getShareFileEntDao().queryBuilder().where(SurShareFileEntDao.Properties.IsMyShare.eq(false)).buildDelete().executeDeleteWithoutDetachingEntities();

            List<User> filesToInsert = new ArrayList<>();
            for (ShareFileInfo info : files) {
                User entity = null;
                entity = toShareEntity(info, false);
                filesToInsert.add(entity);
            }
            getShareFileEntDao().insertInTx(filesToInsert);
        }
    }

    private ShareFileInfo toShareFileInfo(User file) {
        ShareFileInfo info = new ShareFileInfo();

        // The getters on the stored User entity have names unrelated to the ShareFileInfo fields
        // they fill. This pairing must stay consistent with the argument order in toShareEntity.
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

    private User toShareEntity(ShareFileInfo info, boolean isMyShare) {
        // isMyShare is the second-to-last constructor argument and shareType the last. The list
        // methods filter on both.
        return new User(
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
            // Returns the row id greenDAO assigns.
            return getUploadDao().insert(record);
        }
    }

    public UploadRecordEntity findUploadByPath(String filePath, String fileName) {
        synchronized (uploadLock) {
            // Both FilePath and FileName must match. No match returns null, and more than one
            // throws, so callers depend on path plus name being unique.
            List<UploadRecordEntity> list = getUploadDao()
                    .queryBuilder()
                    .where(
                            UploadDao.Properties.FilePath.eq(filePath),
                            new WhereCondition[]{UploadDao.Properties.FileName.eq(fileName)}
                    ).build().list();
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
            // load returns null when no row has that id.
            return getUploadDao().load(id);
        }
    }

    public void updateUpload(UploadRecordEntity record) {
        synchronized (uploadLock) {
            getUploadDao().update(record);
        }
    }

    public void deleteUpload(Long id) {
        synchronized (uploadLock) {
            getUploadDao().deleteByKey(id);
        }
    }

    public List<UploadRecordEntity> listFailedUploads() {
        synchronized (uploadLock) {
            // whereOr ORs all four conditions, so a record flagged 9991, 9992, 9998 or 9997 is
            // returned.
            return getUploadDao()
                    .queryBuilder()
                    .whereOr(
                            UploadDao.Properties.UploadFlag.eq(9991),
                            UploadDao.Properties.UploadFlag.eq(9992),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.eq(9998),
                                    UploadDao.Properties.UploadFlag.eq(9997)}
                    ).list();
        }
    }

    public void deleteCompletedUploads() {
        synchronized (uploadLock) {
            // Deletes every record whose flag is neither 9995 nor 9989. That is exactly the set
            // listUploadsInProgress returns.
            getUploadDao()
                    .queryBuilder()
                    .where(
                            UploadDao.Properties.UploadFlag.notEq(9995),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.notEq(9989)}
                    ).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public List<UploadRecordEntity> listUploadsInProgress() {
        synchronized (uploadLock) {
            // Complement of listFinishedUploads: every flag except 9995 and 9989.
            return getUploadDao()
                    .queryBuilder()
                    .where(
                            UploadDao.Properties.UploadFlag.notEq(9995),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.notEq(9989)}
                    ).list();
        }
    }

    public List<UploadRecordEntity> listFinishedUploads() {
        synchronized (uploadLock) {
            // The empty array adds no third condition, so only 9995 and 9989 match.
            return getUploadDao()
                    .queryBuilder()
                    .whereOr(
                            UploadDao.Properties.UploadFlag.eq(9995),
                            UploadDao.Properties.UploadFlag.eq(9989),
                            new WhereCondition[0]
                    ).list();
        }
    }

    public void markUploadsPending() {
        synchronized (uploadLock) {
            // Every record outside the 9995/9989 set is flagged 9993 and written back in a single
            // updateInTx transaction. resetInterruptedUploads later turns 9993 into 9991.
            List<UploadRecordEntity> list = getUploadDao()
                    .queryBuilder()
                    .where(
                            UploadDao.Properties.UploadFlag.notEq(9995),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.notEq(9989)}
                    ).list();
            for(UploadRecordEntity upload : list) {
                upload.setUploadFlag(9993);
            }
            getUploadDao().updateInTx(list);
        }
    }

    public void deleteFinishedUploadRecords() {
        synchronized (uploadLock) {
            // Removes the same set listFinishedUploads returns.
            getUploadDao()
                    .queryBuilder()
                    .whereOr(
                            UploadDao.Properties.UploadFlag.eq(9995),
                            UploadDao.Properties.UploadFlag.eq(9989),
                            new WhereCondition[0]
                    ).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public List<UploadRecordEntity> listWaitingUploads() {
        synchronized (uploadLock) {
            return getUploadDao()
                    .queryBuilder()
                    .where(UploadDao.Properties.UploadFlag.eq(9991))
                    .build().list();
        }
    }

    /**
     * Puts uploads flagged 9996 or 9993 back to 9991.
     */
    public void resetInterruptedUploads() {
        // Records are updated one at a time inside the lock. Afterwards they show up in
        // listWaitingUploads.
        synchronized (uploadLock) {
            List<UploadRecordEntity> list = getUploadDao()
                    .queryBuilder()
                    .whereOr(
                            UploadDao.Properties.UploadFlag.eq(9996),
                            UploadDao.Properties.UploadFlag.eq(9993),
                            new WhereCondition[0]
                    ).list();
            for(UploadRecordEntity upload : list) {
                upload.setUploadFlag(9991);
                getUploadDao().update(upload);
            }
        }
    }

    public void resetFailedUploads() {
        synchronized (uploadLock) {
            // A record flagged 9992, 9998 or 9997 becomes 9991. For example, 9997 becomes 9991 and
            // is then returned by listWaitingUploads.
            List<UploadRecordEntity> list = getUploadDao()
                    .queryBuilder()
                    .whereOr(
                            UploadDao.Properties.UploadFlag.eq(9992),
                            UploadDao.Properties.UploadFlag.eq(9998),
                            new WhereCondition[]{UploadDao.Properties.UploadFlag.eq(9997)}
                    ).list();
            for(UploadRecordEntity upload : list) {
                upload.setUploadFlag(9991);
                getUploadDao().update(upload);
            }
        }
    }

    public Long saveDownload(Download download) {
        synchronized (downloadLock) {
            // An existing record with the same SavePath and SaveName is reused. Its id is copied
            // onto the new object and update overwrites the whole row, so the returned id stays
            // the same across repeated saves. Otherwise insert returns a new id.
            List<Download> sameFiles = getDownloadDao().queryBuilder()
                    .where(DownloadDao.Properties.SavePath.eq(download.getSavePath()),
                            new WhereCondition[]{DownloadDao.Properties.SaveName.eq(download.getSaveName())})
                    .build().list();
            if (sameFiles != null && sameFiles.size() != 0) {
                Download existDownload = sameFiles.get(0);
                download.set_id(existDownload.get_id());
                getDownloadDao().update(download);
                return existDownload.get_id();
            } else {
                return getDownloadDao().insert(download);
            }
        }
    }

    public Download getDownload(long id) {
        synchronized (downloadLock) {
            return getDownloadDao().load(id);
        }
    }

    public Download findDownloadByFileId(String fileId) {
        synchronized (downloadLock) {
            // No match returns null, and more than one record with the file id throws.
            List<Download> list = getDownloadDao().queryBuilder().where(DownloadDao.Properties.FileId.eq(fileId)).build().list();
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
        // Matches 9991, or either 9996 or the integer in the wifi_close resource. That resource
        // value is read from the application on every call.
        return getDownloadDao().queryBuilder().whereOr(DownloadDao.Properties.DownloadFlag.eq(9991),
                getDownloadDao().queryBuilder().or(DownloadDao.Properties.DownloadFlag.eq(9996),
                DownloadDao.Properties.DownloadFlag.eq(
                        SurApplication.getInstance().getResources().getInteger(R.integer.wifi_close))),
                new WhereCondition[0])
                .list();
        }
    }

    public int countCompletedDownloads() {
        synchronized (downloadLock) {
            // Counts by loading every matching row. countActiveDownloads counts the complement.
            return getDownloadDao()
                    .queryBuilder()
                    .where(DownloadDao.Properties.DownloadFlag.eq(9998))
                    .list().size();
        }
    }

    public int countActiveDownloads() {
        synchronized (downloadLock) {
            return getDownloadDao()
                    .queryBuilder()
                    .where(DownloadDao.Properties.DownloadFlag.notEq(9998))
                    .list().size();
        }
    }

    public void resetInterruptedDownloads() {
        synchronized (downloadLock) {
            // Records flagged 9992, 9997 or 9995 are set back to 9991, one update each.
            // listPendingDownloads then picks them up.
            List<Download> list = getDownloadDao()
                    .queryBuilder()
                    .whereOr(
                            DownloadDao.Properties.DownloadFlag.eq(9992),
                            DownloadDao.Properties.DownloadFlag.eq(9997),
                            new WhereCondition[]{DownloadDao.Properties.DownloadFlag.eq(9995)}
                    ).list();
            for(Download download : list) {
                download.setDownloadFlag(9991);
                getDownloadDao().update(download);
            }
        }
    }

    public List<Download> listDownloads(SearchType.Sort.SortEnum sortEnum) {
        synchronized (downloadLock) {
            // Sorts by flag ascending first. The chosen sort enum's fragment only orders rows that
            // share a flag.
            return getDownloadDao()
                    .queryBuilder()
                    .orderAsc(DownloadDao.Properties.DownloadFlag)
                    .orderRaw(sortEnum.getDownloadFileDBStr())
                    .build()
                    .list();
        }
    }

    public void deleteDownload(Long id) {
        // Takes no lock, unlike the other download methods.
        getDownloadDao().deleteByKey(id);
    }

    public void updateDownload(Download download) {
        synchronized (downloadLock) {
            getDownloadDao().update(download);
        }
    }

    // Searches downloads flagged 9998 by name, narrowed by type, date and size filters.
    public List<Download> searchDownloads(String filename, SearchType.Sort.SortEnum sortEnum, SearchType.Type.TypeEnum typeEnum, SearchType.Date.DateEnum dateEnum, SearchType.Size.SizeEnum sizeEnum) {
        synchronized (downloadLock) {
            // Only two values are bound: the pattern "%" + filename + "%" and the flag 9998. For
            // filename "rep" the pattern is "%rep%". The ESCAPE '/' clause lets a caller write
            // "/%" or "/_" for a literal percent or underscore; otherwise they act as wildcards.
            // The type, date and size fragments are appended as raw SQL after the flag test, with
            // COLLATE NOCASE following the type fragment.
            StringBuilder conditions = new StringBuilder()
                    .append(DownloadDao.Properties.FileName.columnName).append(" LIKE ? ESCAPE '/' AND ")
                    .append(DownloadDao.Properties.DownloadFlag.columnName).append(" = ? ")
                    .append(typeEnum.getDownloadFileDBStr() + " COLLATE NOCASE ")
                    .append(dateEnum.getDownloadFileDBStr())
                    .append(sizeEnum.getDownloadFileDBStr());
            return getDownloadDao().queryBuilder()
                    .where(new WhereCondition.StringCondition(conditions.toString(), "%" + filename + "%", 9998))
                    .orderRaw(sortEnum.getDownloadFileDBStr())
                    .build()
                    .list();
        }
    }
}
