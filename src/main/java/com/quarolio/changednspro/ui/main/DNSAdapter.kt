/*
 * Shows a list of DNSEntity records in a RecyclerView, putting each entry's dnsName into the
 * dns_name TextView of an inflated item_dns row.
 */
package com.quarolio.changednspro.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quarolio.changednspro.R
import com.quarolio.changednspro.persistence.DNSEntity

class DNSAdapter(val context: Context, val dnsList: List<DNSEntity>) :
    RecyclerView.Adapter<DNSAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once, when the holder is built, so rebinding a recycled row does
         * not search the view tree again.
         */
        val dnsName = itemView.findViewById<TextView>(R.id.dns_name)
    }

    override fun getItemCount(): Int = dnsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.dnsName.text = dnsList[position].dnsName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // lets the row's layout params apply.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dns, parent, false))
    }
}
