/*
 * Builds a themed Dialog from a fixed layout through chained setters: each setter finds a view
 * inside the already-inflated dialog and fills it, and create() then removes the title and button
 * bar if they were never set. Text arguments may be a string resource id (Integer) or a String,
 * resolved by parseParam. Every button and list-item click dismisses the dialog first and then
 * reports to an optional listener, passing dialogId so one listener can serve several dialogs.
 * create() belongs after all setters, since its removal checks read the title and left fields
 * those setters record.
 */
package com.evroren.android.gfood.hk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.android.gfood.hk.R;

import java.util.ArrayList;

public class DialogBuilder {

    /**
     * This id is passed back unchanged to button listeners; it is 0 when the three-argument
     * constructor is used.
     */
    public int dialogId;
    Dialog dialog;
    Context context;
    /**
     * This stays null until setTitle runs; create() uses that null to remove the title views.
     */
    TextView title;
    /**
     * This stays null until setButtons runs; create() uses that null to remove the whole button
     * bar.
     */
    Button left;
    int winth;

    public DialogBuilder(Context context, int dialogId, int width, int height) {
        Dialog dia = new Dialog(context, R.style.Dialog);
        dia.setContentView(R.layout.dialog);

        // Width is always applied, while a height of 0 means the window's default height is kept
        // rather than forcing zero.
        dia.getWindow().getAttributes().width = width;
        if (height != 0)
            dia.getWindow().getAttributes().height = height;
        this.dialog = dia;
        this.context = context;

        this.dialogId = dialogId;

    }

    public DialogBuilder(Context context, int width, int height) {
        this(context, 0, width, height);
    }

    public DialogBuilder setTitle(Object titleText) {
        TextView title = this.<TextView> getView(R.id.dialog_title);
        title.setText(parseParam(titleText));
        this.title = title;
        return this;
    }

    public DialogBuilder setMessage(Object message) {
        TextView textView = this.<TextView> getView(R.id.dialog_message);
        // The scrolling movement method lets a long message scroll inside its TextView instead of
        // stretching the dialog. The text is parsed as HTML, so tags such as <b> are rendered.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        textView.setText(Html.fromHtml(parseParam(message)));
        return this;
    }

    public DialogBuilder setButtons(Object left, Object right,
                                    final OnDialogButtonClickListener listener) {

        Button leftButton = this.<Button> getView(R.id.dialog_btn_left);
        leftButton.setText(parseParam(left));
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onDialogButtonClick(context, DialogBuilder.this, dialog,
                            dialogId, OnDialogButtonClickListener.BUTTON_LEFT);

            }
        });
        this.left = leftButton;

        Button rightButton = this.<Button> getView(R.id.dialog_btn_right);
        // An empty right label hides the right button, giving a one-button dialog: for example,
        // setButtons(R.string.ok, "", l) shows only the left button.
        if ("".equals(parseParam(right))) {
            rightButton.setVisibility(View.GONE);
        } else {

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(parseParam(right));
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null)
                        listener.onDialogButtonClick(context, DialogBuilder.this, dialog,
                                dialogId, OnDialogButtonClickListener.BUTTON_RIGHT);

                }
            });
        }
        return this;
    }

    public Dialog create() {
        // When no buttons were set, the button bar is removed entirely rather than left empty.
        if (left == null) {
            ViewGroup btnsLayout = getView(R.id.dialog_btns_layout);
            ViewGroup dialog_root = getView(R.id.dialog_root);
            dialog_root.removeView(btnsLayout);
        }
        if (title == null) {
            TextView titleview = this.<TextView> getView(R.id.dialog_title);
            View titleViewLayout = this.<View> getView(R.id.dialog_title_view);
            ViewGroup dialog_root = getView(R.id.dialog_root);
            dialog_root.removeView(titleview);
            dialog_root.removeView(titleViewLayout);
        }
        return dialog;
    }

    public DialogBuilder setView(View view) {
        ViewGroup messageLayout = this.<ViewGroup> getView(R.id.dialog_message_layout);
        // Clearing the message area drops the message TextView, so setMessage can no longer find
        // it after setView or setItems; set one or the other, not both.
        messageLayout.removeAllViews();
        messageLayout.addView(view);
        return this;

    }

    public DialogBuilder setView(int layoutId) {
        ViewGroup messageLayout = this.<ViewGroup> getView(R.id.dialog_message_layout);
        // The layout is inflated with the message area as parent so its layout params resolve, but
        // it is attached only by setView(View).
        View view = LayoutInflater.from(context).inflate(layoutId, messageLayout, false);
        return setView(view);
    }

    private String parseParam(Object param) {
        // An Integer is treated as a string resource id, so setTitle(R.string.x) and
        // setTitle("Hi") both work; any other type, including null, yields null.
        if (param instanceof Integer)
            return context.getString((Integer) param);
        else if (param instanceof String)
            return (String) param;
        else
            return null;
    }

    public DialogBuilder setItems(String[] items, final OnDialogItemClickListener listener) {
        // This replaces the message area with the list layout, whose ListView must use
        // android.R.id.list for the lookup below.
        this.setView(R.layout.list);
        ListView listView = getView(android.R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.item_dialog_textview, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                dialog.dismiss();
                if (listener != null)
                    listener.onDialogItemClick(context, DialogBuilder.this, dialog, position);

            }
        });
        return this;
    }

    public DialogBuilder setItems(int resId, OnDialogItemClickListener listener) {
        String[] items = context.getResources().getStringArray(resId);
        return setItems(items, listener);
    }

    public DialogBuilder setItems(ArrayList<String> sList, OnDialogItemClickListener listener) {
        // This copies the list into an array for the String[] overload; an empty list gives an
        // empty ListView.
        String[] items = new String[sList.size()];
        for (int i = 0; i < sList.size(); i++) {
            items[i] = sList.get(i);
        }
        return setItems(items, listener);
    }

    public interface OnDialogButtonClickListener {
        /**
         * These are the which values reported for the left and right buttons.
         */
        public static final int BUTTON_LEFT = 0;
        public static final int BUTTON_RIGHT = 1;

        public void onDialogButtonClick(Context context, DialogBuilder diuBuilder, Dialog dialog,
                                        int id, int which);
    }

    public interface OnDialogItemClickListener {
        public void onDialogItemClick(Context context, DialogBuilder diuBuilder, Dialog dialog,
                                      int which);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) dialog.findViewById(id);
    }

}
