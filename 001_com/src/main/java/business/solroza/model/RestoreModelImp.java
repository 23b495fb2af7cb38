/*
 * Restores a batch of sources into a target folder. Each source becomes a restore request body,
 * all bodies go out in one Api3Manager.restoreFiles call, and every restored file the server
 * returns is then saved in the local data store. The emitted value is the server response itself,
 * unchanged. All three steps run on subscription, in that order.
 */
package business.solroza.model;

import android.util.Log;

import business.solroza.api.Api3Manager;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.MutiHttpResult;
import com.obnotro.bean3.MutiItemResult;
import com.obnotro.bean3.Source;
import com.obnotro.utils.requestBody.FileRestoreDTOsBody;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class RestoreModelImp implements RestoreModel {
    @Override
    public Observable<MutiHttpResult<MutiItemResult<FileInfo>>> restore(final FileInfo targetFolder, final int type, List<Source> sources) {

        return Observable.just(sources)
                .map(new Function<List<Source>, List<FileRestoreDTOsBody>>() {
                    @Override
                    public List<FileRestoreDTOsBody> apply(List<Source> sources) throws Exception {
                        // Builds one body per source, in the same order, each carrying the
                        // source's id, share file id and share link token plus the shared type and
                        // target folder id. An empty source list sends an empty batch and never
                        // reads targetFolder.
                        List<FileRestoreDTOsBody> bodys = new ArrayList<>();
                        for(Source s : sources){
                            bodys.add(new FileRestoreDTOsBody(s.getId(), s.getSharefileId(), s.getSharelinkToken(), type, targetFolder.getFileId()));
                        }
                        return bodys;
                    }
                })
                .flatMap(new Function<List<FileRestoreDTOsBody>, ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>>>() {
                    @Override
                    public ObservableSource<MutiHttpResult<MutiItemResult<FileInfo>>> apply(List<FileRestoreDTOsBody> bodys) throws Exception {
                        return Api3Manager.restoreFiles(bodys);
                    }
                })
                .map(new Function<MutiHttpResult<MutiItemResult<FileInfo>>, MutiHttpResult<MutiItemResult<FileInfo>>>() {
                    @Override
                    public MutiHttpResult<MutiItemResult<FileInfo>> apply(MutiHttpResult<MutiItemResult<FileInfo>> mutiResult) throws Exception {
                        List<FileInfo> results = new ArrayList<>();
                        // saveInDB skips items whose result is null, so the other items in the
                        // batch are still saved.
                        for(MutiItemResult<FileInfo> item : mutiResult.getData()){
                            saveInDB(item.getResult());
                        }
                        return mutiResult;
                    }

                });
    }

    private void saveInDB(FileInfo file){
        Log.e("RestoreModelImp", "saveInDB start");

        // Returns before logging the end marker, so a start log without an end log means nothing
        // was saved.
        if(file == null){
            return;
        }
        ServiceLocator.getInstance().getViewState().getDataStore().saveFile(file);

        Log.e("RestoreModelImp", "saveInDB end");
    }


}
