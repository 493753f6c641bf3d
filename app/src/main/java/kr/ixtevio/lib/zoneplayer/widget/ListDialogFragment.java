/*
 * Displays a list in a DialogFragment with a fixed title, a close button and a size chosen by the
 * caller. newInstance puts state, width and height into the arguments and hands over the adapter
 * and listener. onCreate reads the arguments, onCreateView builds the list and its click handling,
 * and onStart applies the size to the dialog window. Selecting an item dismisses the dialog and
 * reports the state, position and id to the listener.
 */
package kr.ixtevio.lib.zoneplayer.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import kr.ixtevio.lib.zoneplayer.R;
import kr.ixtevio.lib.zoneplayer.interfaces.OnProgressListener;

/**
 * <p>A class to display simple text list dialogfragment.</p>
 */
public class ListDialogFragment extends DialogFragment {

    public static final String TAG = "ZONEPLAYER_DIALOG_LIST";

    private static final String ARG_STATE = "state";
    private static final String ARG_WIDTH = "width";
    private static final String ARG_HEIGHT = "height";

    /**
     * Static, so every instance shares one listener, and each newInstance call replaces the one
     * used by dialogs already shown.
     */
    private static OnProgressListener itemSelectListener;
    private ListView listView;
    private Button closeButton;
    private int dialogState;
    private int dialogWidth;
    private int dialogHeight;
    private ListAdapter adapter;

    public ListDialogFragment() {
    }

    /**
     * @param state  state passed back to the listener
     * @param width  dialog width
     * @param height dialog height
     */
    public static ListDialogFragment newInstance(int state, int width, int height, ListAdapter adapter, OnProgressListener listener) {

        ListDialogFragment fragment = new ListDialogFragment();
        ListDialogFragment.itemSelectListener = listener;
        // The adapter is held only in a field, not in the arguments bundle.
        fragment.setAdapter(adapter);

        Bundle args = new Bundle();
        args.putInt(ARG_STATE, state);
        args.putInt(ARG_WIDTH, width);
        args.putInt(ARG_HEIGHT, height);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogState = getArguments().getInt(ARG_STATE);
        dialogWidth = getArguments().getInt(ARG_WIDTH);
        dialogHeight = getArguments().getInt(ARG_HEIGHT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // getDialog is used here, so the fragment has to be shown as a dialog; the title and the
        // close button both act on it.
        final Dialog dialog = getDialog();

        View rootView = inflater.inflate(R.layout.dialog_list, container, false);
        dialog.setTitle(R.string.list_dialog_title);
        this.listView = (ListView) rootView.findViewById(R.id.list_view);
        closeButton = (Button) rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Items get a click handler only if a listener was set when the view was built.
        if (itemSelectListener != null) {
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    if (itemSelectListener != null) {
                        // For example, tapping the third row of an ArrayAdapter reports state, 2
                        // and 2, because ArrayAdapter ids equal positions.
                        itemSelectListener.onProgress(dialogState, position, (int) id);
                    }
                }
            });
        }

        if (adapter != null) {
            this.listView.setAdapter(adapter);
        } else {
            // With no adapter, the list gets an empty ArrayAdapter and shows no rows.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_list_item_1);
            this.listView.setAdapter(arrayAdapter);
        }
        return rootView;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is applied in onStart, once the dialog window exists; width and height go
        // straight to Window.setLayout, so pixel sizes or constants such as MATCH_PARENT both
        // work.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

}
