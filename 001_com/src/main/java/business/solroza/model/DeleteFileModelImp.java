/*
 * Deletes one or many items on the server and then drops them from the local data store. Each
 * Source becomes a FileDeleteDTOsBody carrying its id, share-file id and share-link token, and the
 * request goes through Api3Manager. Each FileInfo the server returns is removed locally by its
 * file id before it is emitted. Both SaveModel methods here remove items rather than store them.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Source;
import com.obnotro.utils.requestBody.FileDeleteDTOsBody;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DeleteFileModelImp implements SaveModel<FileInfo, Source> {

    /**
     * Removal is keyed by the returned FileInfo's file id, so it affects whichever local entry has
     * that id, not the Source that was passed in.
     */
    private void removeFromDb(FileInfo fileInfo){
        Log.e("DeleteModelImp", "saveInDB start");
        ServiceLocator.getInstance().getViewState().getDataStore().deleteFileById(fileInfo.getFileId());
        Log.e("DeleteModelImp", "saveInDB end");
    }

    @Override
    public Observable<FileInfo> saveItem(final Source baseFile) {
        return Observable.just(baseFile)
                .map(new Function<Source, FileDeleteDTOsBody>() {
                    @Override
                    public FileDeleteDTOsBody apply(Source source) throws Exception {
                        // Only these three Source fields reach the server; anything else on the
                        // Source is ignored.
                        return new FileDeleteDTOsBody(source.getId(), source.getSharefileId(), source.getSharelinkToken());
                    }
                })
                .flatMap(new Function<FileDeleteDTOsBody, ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>> apply(FileDeleteDTOsBody folderDTOsBodies) throws Exception {
                        return Api3Manager.deleteFile(folderDTOsBodies);
                    }
                })
                .map(new Function<MutiHttpResult<MutiItemResult<FileInfo>>, FileInfo>() {
                    @Override
                    public FileInfo apply(MutiHttpResult<MutiItemResult<FileInfo>> result) throws Exception {
                        // Only the first entry of the result list is used. An empty list makes
                        // get(0) throw, which RxJava turns into onError, and the local store is
                        // left untouched.
                        FileInfo fileInfo = result.getData().get(0).getResult();
                        removeFromDb(fileInfo);
                        return fileInfo;
                    }
                });

    }

    @Override
    public Observable<List<FileInfo>> saveItems(List<Source> baseFiles) {
        return Observable.just(baseFiles)
                .map(new Function<List<Source>, List<FileDeleteDTOsBody>>() {
                    @Override
                    public List<FileDeleteDTOsBody> apply(List<Source> sources) throws Exception {
                        // One body is built per Source, in input order. An empty input list
                        // produces an empty body list, and that empty list is still sent.
                        List<FileDeleteDTOsBody> folderDTOsBodies = new ArrayList<>();
                        for(Source source : sources){
                            folderDTOsBodies.add(new FileDeleteDTOsBody(source.getId(), source.getSharefileId(), source.getSharelinkToken()));
                        }
                        return folderDTOsBodies;
                    }
                })
                .flatMap(new Function<List<FileDeleteDTOsBody>, ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>> apply(List<FileDeleteDTOsBody> folderDTOsBodies) throws Exception {
                        return Api3Manager.deleteFiles(folderDTOsBodies);
                    }
                })
                .map(new Function<MutiHttpResult<MutiItemResult<FileInfo>>, List<FileInfo>>() {
                    @Override
                    public List<FileInfo> apply(MutiHttpResult<MutiItemResult<FileInfo>> result) throws Exception {
                        List<FileInfo> fileInfos = new ArrayList<>();
                        // Every returned entry is removed locally and collected in the order the
                        // server returned them, so the emitted list reflects what the server
                        // reported rather than the requested Sources. A null data list ends the
                        // stream with onError.
                        for(MutiItemResult<FileInfo> temp : result.getData()){
                            removeFromDb(temp.getResult());
                            fileInfos.add(temp.getResult());
                        }
                        return fileInfos;
                    }
                });
    }
}
