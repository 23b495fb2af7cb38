/*
 * Picks one search model per folder tab and runs it two seconds after subscription. The delay uses
 * RxJava's default computation scheduler, so the model choice and the search call happen on that
 * thread. They read the SearchPara values as they are at that moment, not when search was called.
 * Shared-folder and shared-file searches are chosen only when the source id matches the logged-in
 * user's id.
 */
package business.solroza.model;

import business.solroza.search.SearchPara;
import business.solroza.utils.ServiceLocator;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.PageResult;
import com.obnotro.bean3.Source;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class TabSearchModelImp implements SearchModel{
    /**
     * One instance of each model is created per TabSearchModelImp and reused for every search.
     */
    private SearchModel fileSearch = new FileSearchModel();
    private SearchModel shareFileSearch = new ShareFileSearchModel();
    private SearchModel shareFolderSearch = new ShareFolderSearchModel();
    private SearchModel shareLinkSearch = new ShareLinkSearchModel();
    private SearchModel downloadSearch = new DownloadSearchModel();

    @Override
    public Observable<PageResult<? extends FileInfo>> search(final Source source, final SearchPara para) {
        return Observable.just(1)
                .delay(2, TimeUnit.SECONDS)
                .flatMap(new Function<Integer, ObservableSource<PageResult<? extends FileInfo>>>() {
                    @Override
                    public ObservableSource<PageResult<? extends FileInfo>> apply(Integer integer) throws Exception {
                        return tabSearch(integer);
                    }

                    private ObservableSource<PageResult<? extends FileInfo>> tabSearch(Integer integer) throws Exception {
                        Observable<PageResult<? extends FileInfo>> result;
                        // Tab 1 or 2 with another user's source falls through to the plain file
                        // search. For example, tab 2 with a foreign id fails the tab 3 and tab 4
                        // checks and ends in fileSearch. Any tab value outside 1 to 4 also ends
                        // there.
                        if(para.getFolderTabType() == 1 && isCurrentUser(source.getId())){
                            result = shareFolderSearch.search(source, para);
                        } else if(para.getFolderTabType() == 2 && isCurrentUser(source.getId())){
                            result = shareFileSearch.search(source, para);
                        } else if(para.getFolderTabType() == 3){
                            result = shareLinkSearch.search(source, para);
                        } else if(para.getFolderTabType() == 4){
                            result = downloadSearch.search(source, para);
                        } else {
                            result = fileSearch.search(source, para);
                        }
                        return result;
                    }
                });
    }

    private boolean isCurrentUser(String userId){
        // Compares the source id with the login result's id; a null source id throws
        // NullPointerException.
        return userId.equals(ServiceLocator.getInstance().getViewState().getLoginResult().getId());
    }

}
