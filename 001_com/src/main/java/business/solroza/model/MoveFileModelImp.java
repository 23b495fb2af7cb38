/*
 * Moves a list of Sources to a target by splitting the list into batches, sending each batch as
 * FileMoveDTOsBody items, and saving every returned FileInfo locally. The batch replies are then
 * merged into one MutiHttpResult. moveFiles drives the split and the merge, while moveBatch
 * handles a single request and its local saves. Batches run concurrently through flatMap. The
 * merged result is emitted once, after every batch has either finished or been turned into a
 * failure record.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Source;
import com.obnotro.utils.RxUtils;
import com.obnotro.utils.requestBody.FileMoveDTOsBody;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MoveFileModelImp implements MoveFileModel {

    /**
     * Skips null results so that one empty entry does not abort the batch.
     */
    private void saveToDb(final FileInfo fileInfo){
        Log.e("DeleteModelImp", "saveInDB start");
        if (fileInfo == null) {
            return;
        }
        ServiceLocator.getInstance().getViewState().getDataStore().saveFile(fileInfo);
        Log.e("DeleteModelImp", "saveInDB end");
    }

    private Observable<MutiHttpResult<MutiItemResult<FileInfo>>> moveBatch(final Source target,final int action, final List<Source> sources) {

        return Observable.just(sources)
                .map(new Function<List<Source>, List<FileMoveDTOsBody>>() {
                    @Override
                    public List<FileMoveDTOsBody> apply(List<Source> sources) throws Exception {
                        List<FileMoveDTOsBody> folderDTOsBodies = new ArrayList<>();
                        for (Source source : sources) {
                            // Every body carries the same action and the target's id and
                            // share-file id, alongside the item's own id, share-file id and
                            // share-link token.
                            folderDTOsBodies.add(new FileMoveDTOsBody(source.getId(), source.getSharefileId(), source.getSharelinkToken(), action, target.getId(), target.getSharefileId()));
                        }
                        return folderDTOsBodies;
                    }
                })
                .flatMap(new Function<List<FileMoveDTOsBody>, ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>> apply(List<FileMoveDTOsBody> folderDTOsBodies) throws Exception {
                        return Api3Manager.moveFiles(folderDTOsBodies);
                    }
                })
                .map(new Function<MutiHttpResult<MutiItemResult<FileInfo>>, MutiHttpResult<MutiItemResult<FileInfo>>>() {
                    @Override
                    public MutiHttpResult<MutiItemResult<FileInfo>> apply(MutiHttpResult<MutiItemResult<FileInfo>> result) throws Exception {
                        // Each item is saved locally as soon as its batch replies. An exception
                        // here is caught by onErrorReturn in moveFiles, so the whole batch is then
                        // reported as failed even though the server has already moved its items.
                        for (MutiItemResult<FileInfo> fileInfo : result.getData()) {
                            saveToDb(fileInfo.getResult());
                        }
                        return result;
                    }
                });

    }

    // Moves in batches of 20; a failed batch counts all of its items as failed.
    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> moveFiles(final Source target, final int action, final List<Source> sourceList) {
        return Observable.just(sourceList)
                .flatMap(new Function<List<Source>, Observable<List<Source>>>() {
                    @Override
                    public Observable<List<Source>> apply(List<Source> sources) throws Exception {
                        // For example, 45 sources become batches of 20, 20 and 5.
                        return Observable.fromIterable(RxUtils.partition(sources, 20));
                    }
                })
                .flatMap(new Function<List<Source>, ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>> apply(List<Source> sources) throws Exception {
                        return moveBatch(target, action, sources)
                                .onErrorReturn(new Function<Throwable, MutiHttpResult<MutiItemResult<FileInfo>>>() {
                                    @Override
                                    public MutiHttpResult<MutiItemResult<FileInfo>> apply(Throwable throwable) throws Exception {
                                        MutiHttpResult<MutiItemResult<FileInfo>> result = new MutiHttpResult<>();
                                        result.setSuccessCnt(0);
                                        result.setFailCnt(sources.size());
                                        result.setTotalCnt(sources.size());
                                        return result;
                                    }
                                });
                    }
                })
                .toList()
                .map(new Function<List<MutiHttpResult<MutiItemResult<FileInfo>>>, MutiHttpResult<MutiItemResult<FileInfo>>>() {
                    @Override

                    public MutiHttpResult<MutiItemResult<FileInfo>> apply(List<MutiHttpResult<MutiItemResult<FileInfo>>> resultList) throws Exception {
                        // Counts are summed across the batch replies. For example, a 20-item
                        // success, a 20-item failure record and a 5-item success give 25
                        // successes, 20 failures and 45 in total.
                        MutiHttpResult<MutiItemResult<FileInfo>> responseResult = new MutiHttpResult<>();
                        for (MutiHttpResult<MutiItemResult<FileInfo>> result : resultList) {
                            responseResult.setFailCnt(responseResult.getFailCnt() + result.getFailCnt());
                            responseResult.setSuccessCnt(responseResult.getSuccessCnt() + result.getSuccessCnt());
                            responseResult.setTotalCnt(responseResult.getTotalCnt() + result.getTotalCnt());
                            // Failed batches have no data, so they add only to the counts. The
                            // merged data list is created lazily and stays null when no batch
                            // returned data.
                            if (result.getData() == null) {
                                continue;
                            }
                            if (responseResult.getData() == null) {
                                responseResult.setData(new ArrayList<MutiItemResult<FileInfo>>());
                            }
                            responseResult.getData().addAll(result.getData());
                        }
                        return responseResult;
                    }
                }).toObservable();
    }
}
