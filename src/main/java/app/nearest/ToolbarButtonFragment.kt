/*
 * Fragment with a single button that shows the toolbar through a ToolbarClickListener bound to
 * this fragment. The host activity becomes the listener on attach only if it implements Listener,
 * and the reference is cleared on detach. Callers therefore have to null-check it.
 */
package app.nearest

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import app.ui.click.ToolbarClickListener
import by.braverel.transport.R

class ToolbarButtonFragment : Fragment() {

    companion object

    interface Listener {
        fun onToolbarButtonClick()
    }

    @JvmField
    var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_toolbar_button, container, false)
        val toolbarButton: ImageButton = view.findViewById(R.id.show_toolbar)
        val clickListener = ToolbarClickListener(this, 7) // caseId=7 for showing toolbar
        toolbarButton.setOnClickListener(clickListener)

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null && activity is Listener) {
            listener = activity as Listener
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
