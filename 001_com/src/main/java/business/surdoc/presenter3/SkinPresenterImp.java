/*
 * Runs the skin picker: loadSkins fetches the list from MergedListModel, marks the current skin as
 * selected and passes SkinState to the FolderView. bindViewHolder draws each skin as a rounded
 * image sized to fit two per row. Tapping a skin toggles it as the pending choice.
 * applySelectedSkin sends the pending skin through SessionUtils.syncOnAction and, when that stream
 * completes, makes it the selected skin and clears the pending one; clearSelection only drops the
 * pending one. Every state change is shown by calling view.showData with the whole state.
 */
package business.surdoc.presenter3;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import business.surdoc.R;
import business.solroza.model.ListModel;
import business.surdoc.model.MergedListModel;
import business.solroza.utils.ContextHolder;
import business.solroza.utils.FileIconLoader;
import business.solroza.utils.SessionUtils;
import business.solroza.view3.FolderView;
import business.surdoc.view3.SkinViewHolder;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.obnotro.utils.Logger2;
import com.obnotro.utils.RxUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class SkinPresenterImp extends SkinPresenter {

	private SkinState state;
	private FolderView view;
	private ListModel<SkinItem> skinModel;
	private FileIconLoader skinUtil;

	public SkinPresenterImp(FolderView view) {
		this.view = view;

		state = new SkinState();

		skinUtil = new FileIconLoader();
		skinModel = new MergedListModel();
	}

	/**
	 * @return 皮肤选项视图类型
	 */
	@Override
	public int getViewType(int position) {
		// Every position uses the single view type 0.
		return 0;
	}

	/**
	 * @param parent   父视图
	 * @param viewType 皮肤选项视图类型
	 * @return 视图持有者
	 */
	@Override
	public SkinViewHolder createViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false: the parent only supplies layout params, and the RecyclerView
		// attaches the item itself.
		return new SkinViewHolder(LayoutInflater
				.from(view.getActivity())
				.inflate(R.layout.item_skin_layout,
						parent,
						false));
	}

	public int getScreenWidth() {
		ContextHolder holder = new ContextHolder(view.getActivity());

		WindowManager wm = (WindowManager) view
				.getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		return metrics.widthPixels;
	}

	/**
	 * @param holder   皮肤选项视图持有者
	 * @param position 位置
	 * @param item     选项
	 * @param viewType 类型
	 */
	@Override
	public void bindViewHolder(final SkinViewHolder holder,
	                                   final int position,
	                                   final SkinItem item,
	                                   final int viewType) {
		holder.titleText.setText(item.getTitle());
		// SkinItem.equals compares strings, so a freshly loaded item still matches the stored
		// selected skin; with no selection, equals(null) is false and the icon is hidden.
		holder.selectedIcon.setVisibility(item.equals(state.getSelectedSkin()) ? View.VISIBLE : View.GONE);

		GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)
				holder.itemLayout.getLayoutParams();
		int screenWidth = getScreenWidth();
		// Takes half the screen width minus this item's horizontal margins, then a 5:3 shape. With
		// a 1080 px screen and 16 px margins, width is 540 - 32 = 508 and height is 508 * 3 / 5 =
		// 304 after integer division.
		int width = screenWidth / 2 - lp.leftMargin - lp.rightMargin;
		int height = width * 3 / 5;
		// The mask and the image get the same size, so the mask covers the image exactly.
		setViewSize(holder.pendingMask, width, height);
		setViewSize(holder.skinImage, width, height);

		skinUtil.loadImage(holder.skinImage,
				Uri.parse(item.getImageUrl()),
				R.drawable.title_bar_ba);

		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
				.newInstance(this.view
						.getActivity()
						.getResources())
				.setRoundingParams(RoundingParams.fromCornersRadius((float)
						com.obnotro.utils.FormatUtils.getDimenPixelSize(R.dimen.button_radius)))
				.build();
		holder.skinImage.setHierarchy(hierarchy);

		// 显示待选取的皮肤
		if (state.getPendingSkin() != null
				&& state.getPendingSkin().equals(item)) {
			holder.pendingMask.setVisibility(View.VISIBLE);
		}
		// 隐藏
		else {
			// INVISIBLE keeps the mask's space in the layout, unlike GONE.
			holder.pendingMask.setVisibility(View.INVISIBLE);
		}

		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the skin already in use does nothing.
				if (item.equals(state.selectedSkin)) {
					return;
				}
				// 取消选择
				if (state.getPendingSkin() != null &&
						state.getPendingSkin().equals(item)) {
					state.setPendingSkin(null);
				}
				// 选择
				else {
					// Replaces any earlier pending skin, so at most one skin is pending at a time.
					state.setPendingSkin(item);
				}

				view.showData(state);
			}
		});
	}


	@Override
	public void applySelectedSkin() {
		// With no pending skin nothing is started, neither progress nor the sync call.
		if (state.getPendingSkin() == null) {
			return;
		}

		Observable
				.just(state.getPendingSkin())
				.flatMap(new Function<SkinItem, ObservableSource<Integer>>() {
							 @Override
							 public ObservableSource<Integer> apply(SkinItem skinItem) throws Exception {
								 // The emitted Integer is not used; the outcome depends only on
								 // whether the stream completes or fails.
								 return SessionUtils.syncOnAction(skinItem);
							 }
						 }
				)
				.compose(view.getActivity().bindUntilEvent(ActivityEvent.STOP))
				.compose(RxUtils.computationMainTransformer())
				.subscribe(new Consumer<Integer>() {
							   @Override
							   public void accept(Integer integer) throws Exception {
								   handleResult(integer);
							   }

							   public void handleResult(Integer result) throws Exception {

							   }
						   },
						new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								handleError(throwable);
							}

							public void handleError(Throwable error)
									throws Exception {
								// On error the pending skin stays set and selectedSkin is
								// unchanged.
								view.showData(state);
								view.showProgress(false);
							}
						},
						new Action() {
							@Override
							public void run() throws Exception {
								// Promotion happens only in onComplete, so the selected skin
								// changes only after the sync stream ends without error.
								state.setSelectedSkin(state.getPendingSkin());
								state.setPendingSkin(null);
								view.showData(state);
								view.showProgress(false);
							}
						},
						new Consumer<Disposable>() {
							@Override
							public void accept(Disposable disposable) throws Exception {
								showLoading(disposable);
							}

							public void showLoading(Disposable disposable)
									throws Exception {
								view.showProgress(true);
							}
						});
	}

	@Override
	public void clearSelection() {
		state.setPendingSkin(null);
		view.showData(state);
	}

	@Override
	public void loadSkins() {
		skinModel.getList()
				.compose(view.getActivity().bindUntilEvent(ActivityEvent.STOP))
				.compose(RxUtils.computationMainTransformer())
				.subscribe(new Consumer<List<SkinItem>>() {
							   @Override
							   public void accept(List<SkinItem> skinItems) throws Exception {
								   handleSkins(skinItems);
							   }

							   public void handleSkins(List<SkinItem> skinItems)
									   throws Exception {
								   // The current skin name is the value of SessionUtils.getJwt(),
								   // compared below against each item's name.
								   String currentSkinName = SessionUtils.getJwt();
								   Logger2.debug("SkinsPresenterImp", "currentSkinName:" + currentSkinName);

								   // 设置已选取皮肤
								   for (final SkinItem item : skinItems) {
									   // Takes the first item whose name equals the current name;
									   // when that name is null or empty, the first BuiltinSkin
									   // met also qualifies. Without a match, selectedSkin keeps
									   // its earlier value, which is null on the first load.
									   if (item.getName().equals(currentSkinName)) {
										   state.setSelectedSkin(item);
										   break;
									   } else if (TextUtils.isEmpty(currentSkinName)
											   && item instanceof BuiltinSkin) {
										   state.setSelectedSkin(item);
										   break;
									   }
								   }

								   state.setSkins(skinItems);
								   view.showData(state);
							   }
						   },
						new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								handleError(throwable);
							}

							public void handleError(Throwable error)
									throws Exception {
								// The error is printed and the view is redrawn with whatever skins
								// were stored before.
								error.printStackTrace();
								view.showData(state);
							}
						});
	}

	private void setViewSize(View skinView,
	                         int width,
	                         int height) {
		// Reuses the view's existing LayoutParams, which must be non-null; setLayoutParams then
		// makes the view lay out again at the new size.
		ViewGroup.LayoutParams lp = skinView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		skinView.setLayoutParams(lp);
	}

	@Override
	public boolean isSkinSelected() {
		return false;
	}
}
