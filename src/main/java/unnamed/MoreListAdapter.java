/*
 * Shows a fixed list of menu entries in a RecyclerView, with an icon text and a title per row.
 * Rows are inflated from the more_list layout and filled by position from items. Nothing here
 * loads, filters or handles clicks.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvinix.R;

import java.util.ArrayList;
import java.util.List;

public class MoreListAdapter extends RecyclerView.Adapter
{
	private final Context context;
	private List<MenuItem> items, allItems;

	public MoreListAdapter(Context context, List<MenuItem> items)
	{
		this.context = context;
		this.items = items;
		this.allItems = new ArrayList<>();
		this.allItems.addAll(this.items);
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public MoreViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
	{
		return inflateHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
	{
		bindItem((MoreViewHolder) holder, i);
	}

	public class MoreViewHolder extends RecyclerView.ViewHolder
	{
		public TextView imgLabel, textLabel;

		public MoreViewHolder(View v)
		{
			super(v);
			imgLabel = (TextView) v.findViewById(R.id.img);
			textLabel = (TextView) v.findViewById(R.id.text);
		}
	}

	public MoreViewHolder inflateHolder(ViewGroup viewGroup, int viewType)
	{
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_list, viewGroup, false);
		return new MoreViewHolder(itemView);
	}

	/**
	 * The item's icon value is set as text, because imgLabel is a TextView rather than an image
	 * view.
	 */
	public void bindItem(MoreViewHolder viewHolder, int position)
	{
		MenuItem item = items.get(position);
		viewHolder.imgLabel.setText(item.getIcon());
		viewHolder.textLabel.setText(item.getTitle());
	}
}
