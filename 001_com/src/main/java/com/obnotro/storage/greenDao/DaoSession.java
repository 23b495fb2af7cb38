package com.obnotro.storage.greenDao;

import java.util.Map;

import org.greenrobot.greendao.c_2;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoSession extends c_2 {

    private final org.greenrobot.greendao.b.a_2 downloadDaoConfig;
    private final org.greenrobot.greendao.b.a_2 surFileDaoConfig;
    private final org.greenrobot.greendao.b.a_2 uploadDaoConfig;
    private final org.greenrobot.greendao.b.a_2 userDaoConfig;
    private final org.greenrobot.greendao.b.a_2 surShareFileDaoConfig;
    private final org.greenrobot.greendao.b.a_2 surShareFileEntDaoConfig;

    private final DownloadDao downloadDao;
    private final SurFileDao surFileDao;
    private final UploadDao uploadDao;
    private final UserDao userDao;
    private final SurShareFileDao surShareFileDao;
    private final SurShareFileEntDao surShareFileEntDao;

    public DaoSession(org.greenrobot.greendao.a.a_2 db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>,
            org.greenrobot.greendao.b.a_2> daoConfigMap) {
        super(db);

        downloadDaoConfig = daoConfigMap.get(DownloadDao.class).a();
        downloadDaoConfig.a(type);

        surFileDaoConfig = daoConfigMap.get(SurFileDao.class).a();
        surFileDaoConfig.a(type);

        uploadDaoConfig = daoConfigMap.get(UploadDao.class).a();
        uploadDaoConfig.a(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(type);

        surShareFileDaoConfig = daoConfigMap.get(SurShareFileDao.class).a();
        surShareFileDaoConfig.a(type);

        surShareFileEntDaoConfig = daoConfigMap.get(SurShareFileEntDao.class).a();
        surShareFileEntDaoConfig.a(type);

        downloadDao = new DownloadDao(downloadDaoConfig, this);
        surFileDao = new SurFileDao(surFileDaoConfig, this);
        uploadDao = new UploadDao(uploadDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        surShareFileDao = new SurShareFileDao(surShareFileDaoConfig, this);
        surShareFileEntDao = new SurShareFileEntDao(surShareFileEntDaoConfig, this);

        a(Download.class, downloadDao);
        a(SurFile.class, surFileDao);
        a(UploadRecordEntity.class, uploadDao);
        a(BackupRecordEntity.class, userDao);
        a(User.class, surShareFileDao);
        a(User.class, surShareFileEntDao);
    }
    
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
