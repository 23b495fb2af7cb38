/*
 * Drives the screen that sets which roles and receivers a file is shared with, keeping all of it
 * in one PermissionState that the view renders. loadReceivers fetches the roles and the file's
 * current share record, then groups receivers under their roles in an ordered map whose last key
 * is an "add role" placeholder; a role's list may end with an "add/edit receivers" placeholder.
 * Clicks on these items start RoleActivity (request 1) or DeptListActivity (request 2), and
 * onActivityResult folds the returned role or receivers back into that map. saveReceivers strips
 * the placeholders and then creates the share, cancels the share link or sends nothing, and closes
 * the view. The map must be loaded before saving or opening the receiver picker.
 */
package business.solroza.presenter3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import business.surdoc.DeptListActivity;
import business.solroza.R;
import business.surdoc.RoleActivity;
import business.solroza.model.RoleModelImp;
import business.solroza.model.ShareCreateModel;
import business.solroza.model.ShareCreateModelImp;
import business.solroza.model.ShareInfoModelImp;
import business.solroza.model.ShareLinkApi;
import business.solroza.model.SourceFetchModel;
import business.solroza.model.SourceRequestModel;
import business.solroza.model.RoleModel;
import business.solroza.utils.PrivilegeUtils;
import business.solroza.utils.SurUtil;
import business.solroza.utils.ToastUtil;
import business.solroza.view3.RoleItemHolder;
import business.solroza.view3.ShareView;

import com.obnotro.bean3.FileInfo;
import com.obnotro.bean3.HttpResult;
import com.obnotro.bean3.RoleInfo;
import com.obnotro.bean3.ShareFileInfo;
import com.obnotro.bean3.ShareReceiver;
import com.obnotro.bean3.SimpleUserInfo;
import com.obnotro.bean3.Source;
import com.obnotro.utils.FormatUtils;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import business.surdoc.presenter3.SharePermissionPresenter;

/**
 * 分享权限设置
 *
 */
public class SharePresenterImp extends SharePermissionPresenter {

    private ShareView<PermissionState> view;
    /**
     * Single mutable state used by every method here: file info, source, the checked flag, the
     * role-to-receivers map and the collection of duplicate receiver ids; the view is handed this
     * same object in showData.
     */
    private PermissionState shareModel;

    /**
     * Share type sent as a string to createShare; it stays 0 until onPermissionChanged stores the
     * id the view reports, so String.valueOf yields "0" by default.
     */
    private Integer shareType = 0;

    /**
     * Seeds the state with the file and source and creates the four repositories; no request is
     * made until loadReceivers or saveReceivers runs.
     */
    public SharePresenterImp(ShareView<PermissionState> view, FileInfo fileInfo, Source source) {
        this.view = view;
        this.shareModel = new PermissionState();
        this.shareModel.setFileInfo(fileInfo);
        this.shareModel.setSource(source);
        shareFileRepository = new ShareInfoModelImp ();
        roleRepository = new RoleModelImp();
        shareRepository = new ShareCreateModelImp();
        cancelRepository = new SourceRequestModel();
    }

    /**
     * Declared here but assigned only in the constructor, so they are set before any other method
     * can run.
     */
    private SourceFetchModel<ShareFileInfo> shareFileRepository;
    private RoleModel roleRepository;
    private ShareCreateModel shareRepository;
    private ShareLinkApi cancelRepository;

    @Override
    public FileInfo getFileInfo() {
        // Returns the state's current file, which loadReceivers may replace with the fetched share
        // record when the file is not already a share file.
        return shareModel.getFileInfo();
    }

    //自定义
    private interface CustomItem extends Serializable {

    }

    //自定义角色项
    public class CustomRole extends RoleInfo implements CustomItem {
        /**
         * Only the name is set, so this placeholder is told apart from real roles by instanceof
         * CustomRole, as in onActivityResult and bindRole.
         */
        CustomRole() {
            setName(FormatUtils.getStringRes(R.string.role_add));
        }
    }

    //自定义接受者项
    public class CustomReceiver extends ShareReceiver implements CustomItem {

        /**
         * True when the role had no real receivers, which picks the "add" label; false picks the
         * "edit" label.
         */
        boolean isAdd;

        /**
         * Placeholder tied to a role id, with an empty receiver id and type 3; because it
         * implements CustomItem, saveReceivers and openDeptList drop it, and bindReceiver draws it
         * as a dotted button before its type is looked at.
         */
        CustomReceiver(String roleId, boolean isAdd) {
            this.isAdd = isAdd;
            setSharefileRoleId(roleId);
            setSharefileReceiverName(FormatUtils.getStringRes(isAdd ? R.string.receivers_add : R.string.receivers_edit));
            setSharefileReceiverType(3);
            setSharefileReceiverId("");
        }


        public boolean isAdd() {
            return isAdd;
        }

        public void setAdd(boolean add) {
            isAdd = add;
        }
    }

    @Override
    public void loadReceivers() {

        Observable.just(shareModel.getFileInfo())
                .flatMap(new Function<FileInfo, ObservableSource<Map<RoleInfo, List<ShareReceiver>>>>() {


                    @Override
                    public ObservableSource<Map<RoleInfo, List<ShareReceiver>>> apply(FileInfo fileInfo) throws Exception {
                        // Roles are requested first with empty filters and zero paging arguments,
                        // then the share record for the source, and both feed buildReceiverMap.
                        // When viewers are already set, that map is re-emitted as it is, so edits
                        // made through onActivityResult are kept.
                        if (shareModel.getViewers() == null)
                            return roleRepository.getRoles("", 0, 0, "")
                                    .flatMap(new Function<List<RoleInfo>, ObservableSource<Map<RoleInfo, List<ShareReceiver>>>>() {

                                        @Override
                                        public ObservableSource<Map<RoleInfo, List<ShareReceiver>>> apply(final List<RoleInfo> roles) throws Exception {

                                            return shareFileRepository.fetchItem(shareModel.getSource())
                                                    .flatMap(new Function<ShareFileInfo, ObservableSource<Map<RoleInfo, List<ShareReceiver>>>>() {
                                                        @Override
                                                        public ObservableSource<Map<RoleInfo, List<ShareReceiver>>> apply(ShareFileInfo shareFileInfo) throws Exception {
                                                            // An empty file id in the fetched record means the
                                                            // file is public, which sets checked; saveReceivers
                                                            // reads this flag to skip the cancel call when no
                                                            // receivers remain.
                                                            if (TextUtils.isEmpty(shareFileInfo.getFileId())) {
                                                                //空数据:公开可见
                                                                shareModel.setChecked(true);
                                                            } else {
                                                                //复选框
                                                                shareModel.setChecked(false);
                                                                //更新权限
                                                                if (SurUtil.isShareFile(shareModel.getFileInfo())) {
                                                                    // When the current file is itself a share record,
                                                                    // its share fields are overwritten in place;
                                                                    // otherwise the source takes the fetched share id
                                                                    // and the fetched record becomes the state's file.
                                                                    ShareFileInfo shareFileInfo1 = (ShareFileInfo) shareModel.getFileInfo();
                                                                    shareFileInfo1.setSharefileId(shareFileInfo.getSharefileId());
                                                                    shareFileInfo1.setSharefileType(shareFileInfo.getSharefileType());
                                                                    shareFileInfo1.setSharefilePid(shareFileInfo.getSharefilePid());
                                                                    shareFileInfo1.setSharefilePids(shareFileInfo.getSharefilePids());
                                                                    shareFileInfo1.setSharefileId(shareFileInfo.getSharefileId());
                                                                    shareFileInfo1.setSharefileDescription(shareFileInfo.getSharefileDescription());
                                                                    shareFileInfo1.setSharefileCreateBy(shareFileInfo.getSharefileCreateBy());
                                                                    shareFileInfo1.setSharefileCreateTime(shareFileInfo.getSharefileCreateTime());
                                                                    shareFileInfo1.setSharefileCreator(shareFileInfo.getSharefileCreator());
                                                                    shareFileInfo1.setSharefileUpdateBy(shareFileInfo.getSharefileUpdateBy());
                                                                    shareFileInfo1.setSharefileUpdateTime(shareFileInfo.getSharefileUpdateTime());
                                                                    shareFileInfo1.setSharefileUpdator(shareFileInfo.getSharefileUpdator());
                                                                    shareFileInfo1.setSharefileReceivers(shareFileInfo.getSharefileReceivers());
                                                                } else {
                                                                    shareModel.getSource().setSharefileId(shareFileInfo.getSharefileId());
                                                                    shareModel.setFileInfo(shareFileInfo);
                                                                }
                                                            }

                                                            // buildReceiverMap removes each grouped receiver
                                                            // from the fetched record's receiver list as it
                                                            // goes.
                                                            return buildReceiverMap(roles, shareFileInfo);

                                                        }

                                                    });

                                        }
                                    });
                        else
                            return Observable.just(shareModel.getViewers());


                    }
                })


                .compose(view.getLifecycleProvider().<Map<RoleInfo, List<ShareReceiver>>>bindUntilEvent(ActivityEvent.STOP))
                .compose(RxUtils.<Map<RoleInfo, List<ShareReceiver>>>computationMainTransformer())
                .subscribe(new Consumer<Map<RoleInfo, List<ShareReceiver>>>() {
                    @Override
                    public void accept(Map<RoleInfo, List<ShareReceiver>> viewers) throws Exception {
                        //数据模型
                        shareModel.setEditors(viewers);
                        // Editors and viewers are given the same map object.
                        shareModel.setViewers(viewers);
                        view.showData(shareModel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The completion action does not run after an error, so progress is hidden
                        // here as well.
                        throwable.printStackTrace();
                        view.showErrorDialog(true, throwable);
                        view.showProgress(false);

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs on subscribe, before the first request, so progress shows across
                        // both fetches.
                        view.showProgress(true);
                    }
                });


    }

    /**
     * Groups receivers by role in the order roleRepository returned the roles, using a
     * LinkedHashMap so that order is kept and the add-role entry comes last. Each receiver goes to
     * the first role whose id matches its role id and is removed from the fetched list; receivers
     * matching no role are left out of the map. Example: roles A, B with receivers r1(A), r2(B),
     * r3(A) and enough privileges give A:[r1, r3, edit], B:[r2, edit], add-role:[].
     */
    private Observable<Map<RoleInfo, List<ShareReceiver>>> buildReceiverMap(final List<RoleInfo> roles, ShareFileInfo shareFileInfo) {
        return Observable.just(shareFileInfo)
                .map(new Function<ShareFileInfo, Map<RoleInfo, List<ShareReceiver>>>() {

                    @Override
                    public Map<RoleInfo, List<ShareReceiver>> apply(ShareFileInfo shareFileInfo) throws Exception {
                        Map<RoleInfo, List<ShareReceiver>> viewersMap = new LinkedHashMap<>();

                        //通过角色分类
                        for (RoleInfo role : roles) {
                            // Each role gets a fresh list; a placeholder is appended only when the
                            // file's privileges are a subset of the role's, marked add if no real
                            // receiver matched and edit otherwise.
                            List<ShareReceiver> receivers = new ArrayList<>();
                            // A null receiver list leaves every role with at most its placeholder.
                            if (shareFileInfo.getSharefileReceivers() != null) {
                                for (Iterator<ShareReceiver> iterator = shareFileInfo.getSharefileReceivers().iterator(); iterator.hasNext(); ) {
                                    ShareReceiver receiver = iterator.next();
                                    if (receiver.getSharefileRoleId().equals(role.getId())) {
                                        receivers.add(receiver);
                                        // Removed through the iterator, so later roles scan fewer
                                        // entries and the fetched record's receiver list shrinks.
                                        iterator.remove();
                                    }
                                }
                            }

                            //是否有权限
                            if (PrivilegeUtils.isSubsetOf(SurUtil.getFilePrivs2(shareModel.getFileInfo()), role.getPrivs())) {
                                //添加接收者
                                if (receivers.size() == 0)
                                    receivers.add(new CustomReceiver(role.getId(), true));
                                else
                                    receivers.add(new CustomReceiver(role.getId(), false));
                            }

                            // Keys are the role objects themselves, so later lookups such as the
                            // one in openDeptList need these roles or ones RoleInfo treats as
                            // equal.
                            viewersMap.put(role, receivers);
                        }

                        //添加角色
                        viewersMap.put(new CustomRole(), new ArrayList<ShareReceiver>());

                        // The add-role placeholder was put last, so it follows every real role in
                        // the returned map.
                        return viewersMap;
                    }
                });
    }

    @Override
    public void onPermissionChanged(Integer checkedId) {
        // Only stores the choice; it takes effect at the next saveReceivers.
        shareType = checkedId;
    }


    @Override
    public void saveReceivers() {
        // Needs the viewers map loaded first: RxJava 2's just rejects null, so calling this before
        // loadReceivers has set the map throws at once instead of reaching the error handler.
        Observable.just(shareModel.getViewers())
                .map(new Function<Map<RoleInfo, List<ShareReceiver>>, List<ShareReceiver>>() {
                    @Override
                    public List<ShareReceiver> apply(Map<RoleInfo, List<ShareReceiver>> map) throws Exception {
                        // Flattens every role list in map order; a receiver listed under two roles
                        // appears twice.
                        List<ShareReceiver> receivers = new ArrayList<>();
                        for (List<ShareReceiver> viewers : map.values()) {
                            receivers.addAll(viewers);
                        }
                        return receivers;
                    }
                })
                .map(new Function<List<ShareReceiver>, List<ShareReceiver>>() {
                    @Override
                    public List<ShareReceiver> apply(List<ShareReceiver> receivers) throws Exception {

                        // Drops the add/edit placeholders, since they are the CustomItem instances
                        // in these lists, leaving only real receivers.
                        for (Iterator<ShareReceiver> iterator = receivers.iterator(); iterator.hasNext(); ) {
                            ShareReceiver receiver = iterator.next();
                            if (receiver instanceof CustomItem) {
                                iterator.remove();
                            }
                        }

                        return receivers;
                    }
                })
                .flatMap(new Function<List<ShareReceiver>, ObservableSource<ShareFileInfo>>() {
                    @Override
                    public ObservableSource<ShareFileInfo> apply(List<ShareReceiver> receivers) throws Exception {
                        final Source source = shareModel.getSource();
                        // With no real receivers, an unchecked file has its share link updated
                        // with 0 and a cancel toast shown, while a checked file sends nothing and
                        // just emits an empty record; either way the outer completion closes the
                        // view.
                        if (receivers.size() == 0) {
                            if (!shareModel.isChecked())
                                return cancelRepository.updateShareLink(0, source)
                                        .map(new Function<HttpResult<com.obnotro.bean3.Void>, ShareFileInfo>() {
                                            @Override
                                            public ShareFileInfo apply(HttpResult<com.obnotro.bean3.Void> result) throws Exception {
                                                // The response body is ignored; an empty record
                                                // keeps the stream typed as ShareFileInfo.
                                                return new ShareFileInfo();
                                            }
                                        })
                                        .compose(RxUtils.<ShareFileInfo>computationMainTransformer())
                                        .doOnComplete(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                ToastUtil.showToast(view.getLifecycleProvider(), FormatUtils.getStringRes(R.string.cancel_share_success));
                                            }
                                        });
                            // Reached only when checked is true, so no request is sent and no
                            // toast is shown.
                            return Observable.just(new ShareFileInfo())
                                    .compose(RxUtils.<ShareFileInfo>computationMainTransformer());

                        } else {

                            // One createShare call carries the share type, the file's description,
                            // the source id and link token, and the filtered receivers; the two
                            // empty strings are passed as given.
                            return shareRepository.createShare(String.valueOf(shareType), shareModel.getFileInfo().getFileDescription(), "", source.getId(), "", source.getSharelinkToken(), receivers)
                                    .map(new Function<HttpResult<ShareFileInfo>, ShareFileInfo>() {
                                        @Override
                                        public ShareFileInfo apply(HttpResult<ShareFileInfo> shareFileInfoHttpResult) throws Exception {
                                            // The data only moves the stream on; the subscriber's
                                            // item handler ignores it.
                                            return shareFileInfoHttpResult.getData();
                                        }
                                    })
                                    .compose(RxUtils.<ShareFileInfo>computationMainTransformer())
                                    .doOnComplete(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            // Shown on completion, after the result has been
                                            // delivered on the transformer's thread.
                                            ToastUtil.showToast(view.getLifecycleProvider(), FormatUtils.getStringRes(R.string.share_success));
                                        }
                                    });
                        }
                    }
                })


                .compose(view.getLifecycleProvider().<ShareFileInfo>bindUntilEvent(ActivityEvent.STOP))

                .subscribe(new Consumer<ShareFileInfo>() {
                    // Nothing to do per item; the work happens in the completion action.
                    @Override
                    public void accept(ShareFileInfo shareFileInfo) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        view.showErrorDialog(true, throwable);
                        view.showProgress(false);

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showProgress(false);
                        // The view closes only after the request completes; on error it stays open
                        // with the dialog.
                        view.finish();
                    }
                }, new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        view.showProgress(true);
                    }
                });
    }


    /*
    * 打开新增菜单
    * */
    private void openRoleActivity(RoleInfo roleInfo) {
        // Request code 1 routes the result to the role branch of onActivityResult; a null role
        // opens the screen without a BUNDLE_ROLE extra, which is how the add-role entry starts a
        // new role.
        Intent intent = new Intent(view.getLifecycleProvider(), RoleActivity.class);
        if (roleInfo != null)
            intent.putExtra("BUNDLE_ROLE", roleInfo);
        view.getLifecycleProvider().startActivityForResult(intent, 1);
    }

    /*
    * 打开接收者选择
    *
    */
    private void openDeptList(final RoleInfo roleInfo) {

        // Converts the role's current real receivers to SimpleUserInfo and starts DeptListActivity
        // with them under BUNDLE_RECEIVERS and request code 2. With no scheduler applied, the
        // chain runs synchronously on the caller's thread. The role must be a key of the viewers
        // map with a non-null list.
        Observable.just(roleInfo)
                .map(new Function<RoleInfo, ArrayList<SimpleUserInfo>>() {
                    @Override
                    public ArrayList<SimpleUserInfo> apply(RoleInfo roleInfo) throws Exception {
                        //已选择
                        List<ShareReceiver> viewers = shareModel.getViewers().get(roleInfo);
                        ArrayList<SimpleUserInfo> userInfos = new ArrayList<>();
                        for (ShareReceiver viewer : viewers) {
                            if (viewer instanceof CustomItem)
                                continue;

                            SimpleUserInfo userInfo = new SimpleUserInfo();
                            userInfo.setId(viewer.getSharefileReceiverId());
                            userInfo.setIsRoot(0);
                            userInfo.setName(viewer.getSharefileReceiverName());
                            // Only types 1 and 3 are copied; any other receiver type leaves the
                            // user's type at its default.
                            if (viewer.getSharefileReceiverType() == 1)
                                userInfo.setType(1);
                            else if (viewer.getSharefileReceiverType() == 3)
                                userInfo.setType(3);
                            userInfos.add(userInfo);
                        }
                        return userInfos;
                    }
                })
                .subscribe(new Consumer<ArrayList<SimpleUserInfo>>() {
                    @Override
                    public void accept(ArrayList<SimpleUserInfo> userInfos) throws Exception {
                        Intent intent = new Intent(view.getLifecycleProvider(), DeptListActivity.class);
                        intent.putExtra("BUNDLE_ROLE", roleInfo);
                        intent.putExtra("BUNDLE_RECEIVERS", userInfos);
                        view.getLifecycleProvider().startActivityForResult(intent, 2);
                    }
                });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing; any other result code is taken as success, and in
        // the role branch result code 2 also removes the role.
        if (resultCode == Activity.RESULT_CANCELED)
            return;
        // Rebuilds the map in its existing order: the old add-role key is dropped, a role with the
        // returned id is replaced by the returned object while keeping its receiver list, and
        // other roles are copied as they are.
        if (requestCode == 1) {

            RoleInfo roleInfo = (RoleInfo) data.getSerializableExtra("BUNDLE_ROLE");


            Map<RoleInfo, List<ShareReceiver>> viewers = shareModel.getViewers();
            Map<RoleInfo, List<ShareReceiver>> newViewers = new LinkedHashMap<>();

            RoleInfo changeRole = null;

            for (RoleInfo r : viewers.keySet()) {
                if (r instanceof CustomRole) {

                } else if (roleInfo.getId().equals(r.getId())) {
                    newViewers.put(roleInfo, viewers.get(r));
                    changeRole = r;

                } else {
                    newViewers.put(r, viewers.get(r));
                }
            }


            // No id matched, so the role is new and is appended with an empty list, plus an add
            // placeholder when its privileges cover the file's.
            if (changeRole == null) {
                List<ShareReceiver> receivers = new ArrayList<>();
                //是否有权限
                if (PrivilegeUtils.isSubsetOf(SurUtil.getFilePrivs2(shareModel.getFileInfo()), roleInfo.getPrivs())) {
                    receivers.add(new CustomReceiver(roleInfo.getId(), true));
                }
                newViewers.put(roleInfo, receivers);
            }


            // Removing by the returned role works because that same object was just used as its
            // key.
            if (resultCode == 2) {
                newViewers.remove(roleInfo);
            }
            // Re-appended so the add-role entry stays last.
            newViewers.put(new CustomRole(), new ArrayList<ShareReceiver>());
            // Example: from [A, B, add], a returned A' with A's id gives [A', B, add]; a new C
            // gives [A, B, C, add]; B's id with result code 2 gives [A, add].
            shareModel.setViewers(newViewers);

        } else if (requestCode == 2) {
            // The picker's receivers get the same placeholder rule as in buildReceiverMap before
            // they replace the role's list.
            RoleInfo roleInfo = (RoleInfo) data.getSerializableExtra("BUNDLE_ROLE");
            ArrayList<ShareReceiver> receivers = (ArrayList<ShareReceiver>) data.getSerializableExtra("BUNDLE_RECEIVERS");

            //是否有权限
            if (PrivilegeUtils.isSubsetOf(SurUtil.getFilePrivs2(shareModel.getFileInfo()), roleInfo.getPrivs())) {
                //添加接收者
                if (receivers.size() == 0)
                    receivers.add(new CustomReceiver(roleInfo.getId(), true));
                else
                    receivers.add(new CustomReceiver(roleInfo.getId(), false));
            }

            RoleInfo changeRole = null;
            // Finds the map's key by id, skipping the add-role entry, since the returned role need
            // not be the key object itself.
            for (RoleInfo r : shareModel.getViewers().keySet()) {
                if (r instanceof CustomRole) {
                    continue;
                }

                if (roleInfo.getId().equals(r.getId())) {
                    changeRole = r;
                    break;
                }
            }

            List<ShareReceiver> viewers = shareModel.getViewers().get(changeRole);
            // The list is changed in place, so the key keeps its list object; if no key matched,
            // get(null) returns null and the map is left as it was.
            if (viewers != null) {
                viewers.clear();
                viewers.addAll(receivers);
            }

            // Duplicate marks are rebuilt from scratch over the whole map after each receiver
            // change.
            shareModel.getReceiverNames().clear();

            markDuplicateReceivers();
        }
    }


    @Override
    public void bindRole(RoleItemHolder holder, int position, final RoleInfo roleInfo) {

        // The add-role placeholder is drawn blue with an add icon and opens RoleActivity with no
        // role; real roles are gray and open it with the role for editing.
        if (roleInfo instanceof CustomRole) {

            holder.nameText.setTextColor(FormatUtils.getColorRes(R.color.text_color_blue));
            Drawable topDrawable = FormatUtils.getDrawableRes(R.drawable.icon_add_role);
            // setCompoundDrawables uses the drawable's current bounds, so they are set to its
            // minimum size first or the icon would not be drawn.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight()); //设置边界
            holder.nameText.setCompoundDrawables(topDrawable, null, null, null);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoleActivity(null);
                }
            });
        } else {
            holder.nameText.setTextColor(FormatUtils.getColorRes(R.color.text_color_gray));
            Drawable topDrawable = FormatUtils.getDrawableRes(R.drawable.icon_role);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight()); //设置边界
            holder.nameText.setCompoundDrawables(topDrawable, null, null, null);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoleActivity(roleInfo);
                }
            });
        }
        // For the placeholder this is the add-role string set in its constructor.
        holder.nameText.setText(roleInfo.getName());

    }

    @Override
    public void bindReceiver(RoleItemHolder holder, final int position, final RoleInfo roleInfo, final ShareReceiver receiver) {
        // Placeholders are checked first, so their type 3 never reaches the type-3 branch; both
        // add and edit placeholders open the receiver picker for the role.
        if (receiver instanceof CustomReceiver) {
            holder.nameText.setText(receiver.getSharefileReceiverName());
            holder.nameText.setBackgroundResource(R.drawable.main_blue_dotted_round_circle);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CustomReceiver) receiver).isAdd())
                        openDeptList(roleInfo);
                    else
                        openDeptList(roleInfo);

                }
            });

        } else if (receiver.getSharefileReceiverType() == 1) {
            holder.nameText.setText(receiver.getSharefileReceiverName());
            // Ids in the state's duplicate collection are drawn red, which covers every occurrence
            // of that id, including the first one seen.
            if (shareModel.getReceiverNames().contains(receiver.getSharefileReceiverId()))
                holder.nameText.setBackgroundResource(R.drawable.red_round_circle);
            else
                holder.nameText.setBackgroundResource(R.drawable.main_blue_round_circle);
            // An empty listener makes a click do nothing and replaces any listener left from an
            // earlier bind of this holder.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        } else if (receiver.getSharefileReceiverType() == 3) {

            holder.nameText.setText(receiver.getSharefileReceiverName());

            if (shareModel.getReceiverNames().contains(receiver.getSharefileReceiverId()))
                holder.nameText.setBackgroundResource(R.drawable.red_light_blue_round_circle);
            else
                holder.nameText.setBackgroundResource(R.drawable.light_blue_round_circle);
            // Same as the type-1 branch, but in the light blue style for type 3 receivers.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

    }

    /**
     * Collects receiver ids that occur more than once across the map into the state's collection,
     * skipping placeholders; the first occurrence goes into ids, each later one into the
     * collection. It only adds, so callers clear the collection first. Example: A:[u1, edit],
     * B:[u1, u2, edit] gives ids [u1, u2] and marks u1, so bindReceiver shows both u1 entries red.
     */
    private void markDuplicateReceivers() {
        List<String> ids = new ArrayList<>();
        for (RoleInfo role : shareModel.getViewers().keySet()) {
            List<ShareReceiver> receivers = shareModel.getViewers().get(role);
            // A list with one entry is skipped, whether that entry is a placeholder or a single
            // real receiver without one.
            if (receivers.size() == 0 || receivers.size() == 1)
                continue;
            for (ShareReceiver receiver : receivers) {
                if (receiver instanceof CustomReceiver)
                    continue;
                if (ids.contains(receiver.getSharefileReceiverId())) {
                    Log.e("SharePresenterImp", "id:" + receiver.getSharefileReceiverId());
                    Log.e("SharePresenterImp", "name:" + receiver.getSharefileReceiverName());
                    shareModel.getReceiverNames().add(receiver.getSharefileReceiverId());
                } else {
                    ids.add(receiver.getSharefileReceiverId());
                }
            }

        }
    }


}
