package com.BrivaRo.InfluenceReader.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 两列的图书网格（GridView），可加整行宽的头部/尾部。
 * 对外（点击、长按回调和 getItemAtPosition）用列表式的位置：每个头部占一个位置，
 * 然后是各条目，最后是各尾部；有头部时位置 1 是第一本书。
 * 网格内部每个头部/尾部占一整行的格子（后面跟着不可见的占位格），
 * 所以 getChildAt、performItemClick 和 OnScrollListener 用的是格子的位置。
 */
public class StaggeredGridView extends GridView {

	private static final int COLUMNS = 2;

	private final List<View> headers = new ArrayList<View>();
	private final List<View> footers = new ArrayList<View>();
	private final GridAdapter gridAdapter = new GridAdapter();

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(COLUMNS);
	}

	public void addHeaderView(View v) {
		headers.add(new FullWidthLayout(v));
		gridAdapter.notifyDataSetChanged();
	}

	public void addFooterView(View v) {
		footers.add(new FullWidthLayout(v));
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		gridAdapter.setInner(adapter);
		super.setAdapter(gridAdapter);
	}

	/** 按列表式位置取条目；头部、尾部返回 null */
	@Override
	public Object getItemAtPosition(int position) {
		int i = position - headers.size();
		return i >= 0 && i < gridAdapter.innerCount() ? gridAdapter.inner.getItem(i) : null;
	}

	@Override
	public long getItemIdAtPosition(int position) {
		int i = position - headers.size();
		return i >= 0 && i < gridAdapter.innerCount() ? gridAdapter.inner.getItemId(i) : INVALID_ROW_ID;
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener l) {
		super.setOnItemClickListener(l == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int cell, long id) {
				int position = gridAdapter.listPosition(cell);
				if (position >= 0) {
					l.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener l) {
		super.setOnItemLongClickListener(l == null ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int cell, long id) {
				int position = gridAdapter.listPosition(cell);
				return position >= 0 && l.onItemLongClick(parent, view, position, id);
			}
		});
	}

	/** 占满网格整行宽度的头部/尾部外壳；GridView 按测得的宽度摆放子项 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(View content) {
			super(content.getContext());
			addView(content);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = StaggeredGridView.this.getMeasuredWidth() - getListPaddingLeft() - getListPaddingRight();
			if (w > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 行内的不可见占位格，高度同它左边的格子
	 * （GridView 以一行最后一个格子的底边作为下一行的起点）
	 */
	private static class Filler extends View {
		Filler(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup parent = (ViewGroup) getParent();
			int i = parent == null ? -1 : parent.indexOfChild(this);
			int h = i > 0 ? parent.getChildAt(i - 1).getMeasuredHeight() : 0;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
		}

		@Override
		public boolean isLayoutRequested() {
			return true; // 每次布局都重新量，跟上左边格子的高度
		}
	}

	/** 把头部、条目、尾部排成网格格子的适配器 */
	private class GridAdapter extends BaseAdapter {
		ListAdapter inner;
		private DataSetObserver innerObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		void setInner(ListAdapter adapter) {
			if (inner != null) {
				inner.unregisterDataSetObserver(innerObserver);
			}
			inner = adapter;
			if (inner != null) {
				inner.registerDataSetObserver(innerObserver);
			}
		}

		int innerCount() {
			return inner == null ? 0 : inner.getCount();
		}

		private int itemsStart() {
			return headers.size() * COLUMNS;
		}

		private int footersStart() {
			int n = innerCount();
			return itemsStart() + (n + COLUMNS - 1) / COLUMNS * COLUMNS;
		}

		/** 格子位置 → 列表式位置；占位格为 -1 */
		int listPosition(int cell) {
			int n = innerCount();
			if (cell < itemsStart()) {
				return cell % COLUMNS == 0 ? cell / COLUMNS : -1;
			}
			if (cell < itemsStart() + n) {
				return headers.size() + cell - itemsStart();
			}
			int f = cell - footersStart();
			return f >= 0 && f % COLUMNS == 0 ? headers.size() + n + f / COLUMNS : -1;
		}

		/** 头部/尾部外壳；占位格返回 null */
		private View fixedView(int cell) {
			if (cell < itemsStart()) {
				return cell % COLUMNS == 0 ? headers.get(cell / COLUMNS) : null;
			}
			int f = cell - footersStart();
			return f >= 0 && f % COLUMNS == 0 ? footers.get(f / COLUMNS) : null;
		}

		private boolean isItem(int cell) {
			return cell >= itemsStart() && cell < itemsStart() + innerCount();
		}

		@Override
		public int getCount() {
			return footers.isEmpty() ? itemsStart() + innerCount() : footersStart() + footers.size() * COLUMNS;
		}

		@Override
		public Object getItem(int cell) {
			return isItem(cell) ? inner.getItem(cell - itemsStart()) : null;
		}

		@Override
		public long getItemId(int cell) {
			return isItem(cell) ? inner.getItemId(cell - itemsStart()) : INVALID_ROW_ID;
		}

		@Override
		public boolean hasStableIds() {
			return inner != null && inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return inner == null ? 1 : inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int cell) {
			return isItem(cell) ? inner.getItemViewType(cell - itemsStart()) : ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int cell) {
			return isItem(cell) ? inner.isEnabled(cell - itemsStart()) : fixedView(cell) != null;
		}

		@Override
		public View getView(int cell, View convertView, ViewGroup parent) {
			if (isItem(cell)) {
				return inner.getView(cell - itemsStart(), convertView, parent);
			}
			View fixed = fixedView(cell);
			return fixed != null ? fixed : new Filler(parent.getContext());
		}
	}
}
