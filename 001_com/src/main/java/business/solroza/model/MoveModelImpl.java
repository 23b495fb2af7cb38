/*
 * Splits a list of sources into batches and sends each batch to Api3Manager.copyFiles with the
 * target folder and conflict strategy. Every returned FileInfo is saved to the local data store,
 * and all batch results are merged into one emission. A batch whose request fails becomes a result
 * that counts all of its items as failed, so one bad batch does not end the whole operation.
 * Merged counts are sums across batches, and the merged data list joins the per-item results of
 * every batch that returned data.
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

public class MoveModelImpl implements MoveModel {
    /**
     * A null FileInfo is skipped; any other is written through the view state's data store.
     */
    private void saveFileInfoToDb(FileInfo movedFileResult) {
        Log.e("MoveModelImp", "saveInDB start");
        if (null == movedFileResult) {
            return;
        }

        ServiceLocator.getInstance().getViewState().getDataStore().saveFile(movedFileResult);
        Log.e("MoveModelImp", "saveInDB end");
    }
    /**
     * Builds one request body per source and issues a single copyFiles call for the whole list.
     * move calls this method with the partitioned sub-lists, never with the full input.
     */
    private Observable<MutiHttpResult<MutiItemResult<FileInfo>>> moveBatch(final Source moveTargetFolder
            , final int conflictStrategy
            , final List<Source> willMoveFileList) {
        return Observable.just(willMoveFileList)
                .map(new Function<List<Source>, List<FileMoveDTOsBody>>() {
                    @Override
                    public List<FileMoveDTOsBody> apply(List<Source> sourceList) throws Exception {
                        List<FileMoveDTOsBody> moves = new ArrayList<>();
                        for (Source source : sourceList) {
                            // Each body combines the source's id, share file id and share link
                            // token with the shared conflict strategy and the target folder's id
                            // and share file id.
                            FileMoveDTOsBody item = new FileMoveDTOsBody(source.getId(), source.getSharefileId(), source.getSharelinkToken()
                                    , conflictStrategy, moveTargetFolder.getId(), moveTargetFolder.getSharefileId());
                            moves.add(item);
                        }
                        return moves;
                    }
                })
                .flatMap(new Function<List<FileMoveDTOsBody>, ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>> apply(List<FileMoveDTOsBody> fileMoveDTOsBodies) throws Exception {
                        return Api3Manager.copyFiles(fileMoveDTOsBodies);
                    }
                })
                .map(new Function<MutiHttpResult<MutiItemResult<FileInfo>>, MutiHttpResult<MutiItemResult<FileInfo>>>() {
                    @Override
                    public MutiHttpResult<MutiItemResult<FileInfo>> apply(MutiHttpResult<MutiItemResult<FileInfo>> muResult) throws Exception {
                        // Saves results as a side effect, then passes the response on unchanged. A
                        // null data list throws here, and move's onErrorReturn turns that error
                        // into a failed batch.
                        for (MutiItemResult<FileInfo> result : muResult.getData()) {
                            saveFileInfoToDb(result.getResult());
                        }
                        return muResult;

                    }
                });

    }

    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> move(final Source moveTargetFolder
            , final int conflictStrategy
            , final List<Source> willMoveFileList) {
        return Observable.just(willMoveFileList)
                .flatMap(new Function<List<Source>, ObservableSource<List<Source>>>() {
                    @Override
                    public ObservableSource<List<Source>> apply(List<Source> sourceList) throws Exception {
                        List<List<Source>> partitionList = RxUtils.partition(sourceList, 20);// 拆分list,最大支持20
                        return Observable.fromIterable(partitionList);
                    }
                })
                .flatMap(new Function<List<Source>, ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>> apply(final List<Source> itemMoveList) throws Exception {
                        // flatMap subscribes to each batch without waiting for the previous one,
                        // so batch results may arrive in any order and the merged data list need
                        // not follow input order.
                        return moveBatch(moveTargetFolder, conflictStrategy, itemMoveList)
                                .onErrorReturn(new Function<Throwable, MutiHttpResult<MutiItemResult<FileInfo>>>() {
                                    @Override
                                    public MutiHttpResult<MutiItemResult<FileInfo>> apply(Throwable throwable) throws Exception {
                                        // The fallback marks every item of the failed batch as
                                        // failed and leaves data unset. For example, a failed
                                        // batch of 20 gives success 0, fail 20, total 20.
                                        MutiHttpResult result = new MutiHttpResult();
                                        result.setSuccessCnt(0);
                                        result.setFailCnt(itemMoveList.size());
                                        result.setTotalCnt(itemMoveList.size());
                                        return result;
                                    }
                                });
                    }
                })
                .toList()
                .map(new Function<List<MutiHttpResult<MutiItemResult<FileInfo>>>, MutiHttpResult<MutiItemResult<FileInfo>>>() {
                    @Override
                    public MutiHttpResult<MutiItemResult<FileInfo>> apply(List<MutiHttpResult<MutiItemResult<FileInfo>>> mutiHttpResults) throws Exception {
                        // Sums counts across batches. Batches reporting 18/2/20 and 0/5/5
                        // (success/fail/total) merge to 18/7/25.
                        MutiHttpResult result = new MutiHttpResult();
                        for (MutiHttpResult<MutiItemResult<FileInfo>> item : mutiHttpResults) {
                            result.setFailCnt(result.getFailCnt() + item.getFailCnt());
                            result.setSuccessCnt(result.getSuccessCnt() + item.getSuccessCnt());
                            result.setTotalCnt(result.getTotalCnt() + item.getTotalCnt());
                            // Batches with null data, such as the failure fallback, add only to
                            // the counts. The merged list is created on first use, so it stays
                            // null when no batch returned data.
                            if (item.getData() == null) continue;
                            if (result.getData() == null) {
                                result.setData(new ArrayList<>());
                            }
                            result.getData().addAll(item.getData());
                        }
                        return result;
                    }
                })
                .toObservable();
    }

}
