/*
 * Builds one session's set of six DAOs from the master's shared config map. Each config is cloned
 * and given this session's identity scope type, then passed with this session to its DAO
 * constructor. Each DAO is then registered under an entity class so AbstractDaoSession can route
 * entity-based calls to it. The getters return the instances created here for the whole life of
 * the session.
 */
package com.obnotro.storage.greenDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends AbstractDaoSession {

    private final org.greenrobot.greendao.internal.DaoConfig downloadDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig surFileDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig uploadDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig userDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig surShareFileDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig surShareFileEntDaoConfig;

    private final DownloadDao downloadDao;
    private final SurFileDao surFileDao;
    private final UploadDao uploadDao;
    private final UserDao userDao;
    private final SurShareFileDao surShareFileDao;
    private final SurShareFileEntDao surShareFileEntDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>,
            org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        // daoConfigMap must hold an entry for each of the six DAO classes, since every lookup
        // below is dereferenced straight away with clone.
        super(db);

        // Cloning before initIdentityScope puts the scope on this session's copy, leaving the
        // master's config unchanged for the next newSession call.
        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
        downloadDaoConfig.initIdentityScope(type);

        surFileDaoConfig = daoConfigMap.get(SurFileDao.class).clone();
        surFileDaoConfig.initIdentityScope(type);

        uploadDaoConfig = daoConfigMap.get(UploadDao.class).clone();
        uploadDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        surShareFileDaoConfig = daoConfigMap.get(SurShareFileDao.class).clone();
        surShareFileDaoConfig.initIdentityScope(type);

        surShareFileEntDaoConfig = daoConfigMap.get(SurShareFileEntDao.class).clone();
        surShareFileEntDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope set, because each
        // constructor takes the finished config.
        downloadDao = new DownloadDao(downloadDaoConfig, this);
        surFileDao = new SurFileDao(surFileDaoConfig, this);
        uploadDao = new UploadDao(uploadDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        surShareFileDao = new SurShareFileDao(surShareFileDaoConfig, this);
        surShareFileEntDao = new SurShareFileEntDao(surShareFileEntDaoConfig, this);

        // The class given here is the key AbstractDaoSession uses to find the DAO for an entity.
        // UserDao is keyed by BackupRecordEntity, its entity type, and not by User.
        registerDao(Download.class, downloadDao);
        registerDao(SurFile.class, surFileDao);
        registerDao(UploadRecordEntity.class, uploadDao);
        registerDao(BackupRecordEntity.class, userDao);
        registerDao(User.class, surShareFileDao);
        registerDao(User.class, surShareFileEntDao);
    }
    
    /**
     * Each getter returns the single instance built in the constructor, so repeated calls share
     * that DAO and its identity scope.
     */
    public DownloadDao getDownloadDao() {
        return downloadDao;
    }

    public SurFileDao getSurFileDao() {
        return surFileDao;
    }

    public UploadDao getUploadDao() {
        return uploadDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public SurShareFileDao getSurShareFileDao() {
        return surShareFileDao;
    }

    public SurShareFileEntDao getSurShareFileEntDao() {
        return surShareFileEntDao;
    }

}
