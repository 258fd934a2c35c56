/*
 * Binds icon-and-label rows into item_mine views and forwards each row tap to a single optional
 * listener, together with the adapter, the tapped view and the position.
 */
package com.fentemex.wdzh.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentemex.wdzh.R
import com.fentemex.wdzh.bean.PublicBean

class MineAdapter : RecyclerView.Adapter<MineAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var list = listOf<PublicBean>()
    private var listener: ((adapter: MineAdapter, view: View, position: Int) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setList(list: List<PublicBean>) {
        // Copies the list, so later changes to the caller's list do not appear until setList runs
        // again; each call rebinds every row.
        this.list = list.toList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (adapter: MineAdapter, view: View, position: Int) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(list[position].icon)
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = list[position].content
        // Reads adapterPosition at tap time, so a moved row reports its current index; it is
        // NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener?.invoke(this, it, holder.adapterPosition) }
    }
}
