/*
 * Wraps an ArrayAdapter as a ListAdapter and highlights one row by giving its view a background
 * resource. Every ListAdapter call except getView goes straight to the wrapped adapter, including
 * observer registration. So a list view using this wrapper hears the wrapped adapter's
 * notifyDataSetChanged. The selected index is kept only here; setSelectedPosition stores it and,
 * through refresh, makes the list redraw so that getView repaints each row's background.
 */
package valdavex.co.jp.whs2.whs2_android.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

/**
 * {@link ListAdapter}によるリスト選択の背景をハイライトする拡張クラス<br/>
 * ＜ハイライトの変更方法＞<br/>
 * <ol>
 *     <li>{@link #setSelectedPosition(int)}に手動選択を知らせる</li>
 *     <li>{@link #getSelectedItem()}で選択アイテムの取得を行う</li>
 *     <li>{@link #refresh()}でViewの再描画を行う</li>
 * </ol>
 *
 */
public class HighlightListAdapter<T> implements ListAdapter {

    private final ArrayAdapter<T> adapter;
    private final int highlightResource;
    /**
     * Index of the highlighted row, -1 for none. It is a plain index and does not move when items
     * are added to or removed from the wrapped adapter.
     */
    private int selectedPosition = -1;
    /**
     * While true, setSelectedPosition calls refresh itself; refresh sets it back to true.
     */
    private boolean autoNotify = true;

    /**
     * コンストラクタ
     * @param adapter 元となる{@link ArrayAdapter}
     * @param highlightResource 選択アイテムのハイライトとする背景リソースID
     */
    public HighlightListAdapter(ArrayAdapter<T> adapter, int highlightResource) {
        this.adapter = adapter;
        this.highlightResource = highlightResource;
    }

    /**
     * 選択されているアイテムポジションを取得する<br/>
     * ※選択状態が無い場合は-1を返す
     * @return アイテムポジション
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * アイテムの選択状態を変更する
     * @param selectedPosition アイテムポジション
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (autoNotify) {
            refresh();
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    /**
     * 選択されているアイテムを取得する<br>
     * ※選択状態が無い場合は{@code null}を返す
     * @return アイテム
     */
    public T getSelectedItem() {
        // Any negative index counts as no selection. An index at or past the end is passed to the
        // wrapped adapter unchecked.
        if (selectedPosition < 0) {
            return null;
        }
        return getItem(selectedPosition);
    }

    /**
     * このハイライト{@link ListAdapter}に関連づけられた{@link View}を更新する<br>
     * ※背景色の変更以外も{@code ArrayList&lt;T&gt;}を手動更新した場合は本メソッドで反映する
     * @see ArrayAdapter#notifyDataSetChanged()
     */
    public void refresh() {
        // The list view redraws because its observers were registered on the wrapped adapter
        // through registerDataSetObserver, so this call reaches it and leads to fresh getView
        // calls.
        adapter.notifyDataSetChanged();
        autoNotify = true;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public T getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    /**
     * The background is set on every row, not just the selected one, because views can arrive
     * recycled through convertView. Resource 0 clears a highlight left over from an earlier row,
     * and it also clears any background the wrapped adapter set. With selectedPosition 2, row 2
     * gets highlightResource and rows 0, 1 and 3 get 0.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 親アダプタでViewを生成
        final View view = adapter.getView(position, convertView, parent);

        // 選択状態を反映する
        view.setBackgroundResource(position == selectedPosition ? highlightResource : 0);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        adapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        adapter.unregisterDataSetObserver(dataSetObserver);
    }
}
