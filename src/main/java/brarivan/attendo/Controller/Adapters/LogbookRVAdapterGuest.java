/*
 * Drives a guest's editable logbook form. Text questions show an answer field whose edits are
 * written straight into the Logbook's text field. Checkbox questions show four options, each taken
 * from its own entry in the question's option list, with check marks that follow that entry's
 * isChecked flag. When the adapter is built in click mode, tapping an option makes it the only
 * checked one and redraws the list. Because the view type equals the position, RecyclerView only
 * reuses a row holder for the same position.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import fr.arnaudguyon.smartfontslib.FontEditText;
import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.Logbook;
import brarivan.attendo.Model.LogbookQuestions;
import brarivan.attendo.R;

import java.util.ArrayList;

public class LogbookRVAdapterGuest extends RecyclerView.Adapter<LogbookRVAdapterGuest.ViewHolder> {
    Context mContext ;
    public ArrayList<Logbook> mList;
    /**
     * Read in the ViewHolder constructor; it decides whether answers can be edited and whether
     * options react to taps.
     */
    boolean isClick = false;

    public LogbookRVAdapterGuest(Context context, ArrayList<Logbook> list, boolean isClicked) {
        this.isClick = isClicked;
        this.mContext = context;
        this.mList = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // No parent is passed to inflate, so the XML root's layout_ attributes are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.logbook_guest_item, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        final Logbook obj = mList.get(position);
        holder.tvQuestion.setText((obj.getmLogQuestion()));

        if (obj.getMtype().equalsIgnoreCase("TEXT"))
        {
            holder.Options_view.setVisibility(View.GONE);
            holder.Ques_view.setVisibility(View.VISIBLE);
            // The watcher of the row's earlier binding (kept in the field's tag) goes first, so
            // neither the text set below nor later typing reaches the question it showed before.
            if (holder.et_Answer.getTag() instanceof TextWatcher)
                holder.et_Answer.removeTextChangedListener((TextWatcher) holder.et_Answer.getTag());
            // An empty stored answer skips setText, so the field keeps the content it already
            // shows.
            if(!obj.text.equals(""))
            {
                holder.et_Answer.setText(obj.text);
            }
            // One watcher per bind copies the edited text back into obj.text after every change.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // Each change copies the whole current text, so obj.text always matches the
                    // field, including when it is cleared to empty.
                    obj.text = editable.toString();

                }
            };
            // The watcher is stored in the tag after being added, so the next binding of this
            // holder can find it and remove it.
            holder.et_Answer.addTextChangedListener(watcher);
            holder.et_Answer.setTag(watcher);
        }

        else if (obj.getMtype().equalsIgnoreCase("checkbox"))
        {
            // Checkbox rows need at least four entries in mLogQuestionArray. Each option's label
            // is the option1 text of its own entry, unlike the other logbook adapter, which reads
            // four options from entry 0.
            holder.Ques_view.setVisibility(View.GONE);

            holder.Options_view.setVisibility(View.VISIBLE);

                LogbookQuestions mObj = obj.mLogQuestionArray.get(0);
                holder.mtvOption1.setText((mObj.getmLogOption1()));
                // Both visible and gone are set explicitly, so a reused row never keeps a check
                // mark from an earlier binding.
                if(mObj.isChecked)
                {
                    holder.imgCheck1.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.imgCheck1.setVisibility(View.GONE);
                }

                 // mObj is reused for each following entry; entries 1 to 3 fill options 2 to 4 the
                 // same way.
                 mObj = obj.mLogQuestionArray.get(1);
                holder.mtvOption2.setText((mObj.getmLogOption1()));
                if(mObj.isChecked)
                {
                    holder.imgCheck2.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.imgCheck2.setVisibility(View.GONE);
                }

                mObj = obj.mLogQuestionArray.get(2);
                holder.mtvOption3.setText((mObj.getmLogOption1()));
                if(mObj.isChecked)
                {
                    holder.imgCheck3.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.imgCheck3.setVisibility(View.GONE);
                }

                mObj = obj.mLogQuestionArray.get(3);
                holder.mtvOption4.setText((mObj.getmLogOption1()));
                if(mObj.isChecked)
                {
                    holder.imgCheck4.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.imgCheck4.setVisibility(View.GONE);
                }



        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Each position gets its own view type, so onCreateViewHolder runs for every position the
     * first time it is shown.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * In click mode it handles taps on the four option containers and on the row itself.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        private FontTextView tvQuestion;
        private FontEditText et_Answer;
        private ImageView imgCheck1, imgCheck2, imgCheck3, imgCheck4;
        private FontTextView mtvOption1, mtvOption2, mtvOption3, mtvOption4;
        private View Options_view;
        private View Ques_view;
        /**
         * Tappable containers of the four options; their ids pick the branch in onClick.
         */
        private View mOpt1, mOpt2, mOpt3, mOpt4;
        private ImageView imgCheck;

        public ViewHolder(View view)
        {
            super(view);
            et_Answer = (FontEditText) view.findViewById(R.id.et_answer);
            tvQuestion = (FontTextView) view.findViewById(R.id.tv_header);
            Options_view = view.findViewById(R.id.options_view);
            Ques_view = view.findViewById(R.id.view_q);

            mOpt1 = view.findViewById(R.id.view_option1);
            mOpt2 = view.findViewById(R.id.view_option2);
            mOpt3 = view.findViewById(R.id.view_option3);
            mOpt4 = view.findViewById(R.id.view_option4);

            mtvOption1 = (FontTextView) view.findViewById(R.id.option1);
            mtvOption2 = (FontTextView) view.findViewById(R.id.option2);
            mtvOption3 = (FontTextView) view.findViewById(R.id.option3);
            mtvOption4 = (FontTextView) view.findViewById(R.id.option4);

            imgCheck1 = (ImageView) view.findViewById(R.id.check1);
            imgCheck2 = (ImageView) view.findViewById(R.id.check2);
            imgCheck3 = (ImageView) view.findViewById(R.id.check3);
            imgCheck4 = (ImageView) view.findViewById(R.id.check4);

            // In click mode the row's root view also gets the listener. A tap on it changes state
            // only if its id matches one of the four option ids; otherwise only the redraw runs.
            if (isClick)
            {
                et_Answer.setEnabled(true);
                mOpt1.setOnClickListener(this);
                mOpt2.setOnClickListener(this);
                mOpt3.setOnClickListener(this);
                mOpt4.setOnClickListener(this);
                view.setOnClickListener(this);

            }
            else
            {
                // In read-only mode the answer field cannot be edited and no tap listeners are
                // attached.
                et_Answer.setEnabled(false);
            }
        }

        // Single choice: selecting an option clears the other three
        @Override
        public void onClick(View view)
        {
            // Each entry is looked up in its own try, so a missing entry leaves only that variable
            // null and prints the stack trace.
            LogbookQuestions mOp1=null, mOp2=null, mOp3=null, mOp4=null;

            try {
                mOp1 = mList.get(this.getPosition()).mLogQuestionArray.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mOp2 = mList.get(this.getPosition()).mLogQuestionArray.get(1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mOp3 = mList.get(this.getPosition()).mLogQuestionArray.get(2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mOp4 = mList.get(this.getPosition()).mLogQuestionArray.get(3);
            } catch (Exception e) {
                e.printStackTrace();
            }



            switch (view.getId())
            {
                case R.id.view_option1:
                    // Acts only when the tapped option is not already checked, so tapping a
                    // checked option keeps it checked. Example: option 1 checked, option 3 tapped:
                    // all four are cleared, then option 3 is set, leaving only option 3 checked.
                    if(!mOp1.isChecked)
                    {
                        mOp1.isChecked = false;
                        imgCheck1.setVisibility(View.GONE);
                        mOp2.isChecked = false;
                        imgCheck2.setVisibility(View.GONE);
                        mOp3.isChecked = false;
                        imgCheck3.setVisibility(View.GONE);
                        mOp4.isChecked = false;
                        imgCheck4.setVisibility(View.GONE);
                        // The tapped option must be set after the four clears; setting it earlier
                        // would be undone by its own clear.
                        mOp1.isChecked = true;
                        imgCheck1.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.view_option2:
                    if(!mOp2.isChecked)
                    {
                        mOp1.isChecked = false;
                        imgCheck1.setVisibility(View.GONE);
                        mOp2.isChecked = false;
                        imgCheck2.setVisibility(View.GONE);
                        mOp3.isChecked = false;
                        imgCheck3.setVisibility(View.GONE);
                        mOp4.isChecked = false;
                        imgCheck4.setVisibility(View.GONE);
                        mOp2.isChecked = true;
                        imgCheck2.setVisibility(View.VISIBLE);
                    }

                    break;
                case R.id.view_option3:
                    if(!mOp3.isChecked)
                    {
                        mOp1.isChecked = false;
                        imgCheck1.setVisibility(View.GONE);
                        mOp2.isChecked = false;
                        imgCheck2.setVisibility(View.GONE);
                        mOp3.isChecked = false;
                        imgCheck3.setVisibility(View.GONE);
                        mOp4.isChecked = false;
                        imgCheck4.setVisibility(View.GONE);
                        mOp3.isChecked = true;
                        imgCheck3.setVisibility(View.VISIBLE);
                    }
                    break;

                case R.id.view_option4:
                    if(!mOp4.isChecked)
                    {
                        mOp1.isChecked = false;
                        imgCheck1.setVisibility(View.GONE);
                        mOp2.isChecked = false;
                        imgCheck2.setVisibility(View.GONE);
                        mOp3.isChecked = false;
                        imgCheck3.setVisibility(View.GONE);
                        mOp4.isChecked = false;
                        imgCheck4.setVisibility(View.GONE);
                        mOp4.isChecked = true;
                        imgCheck4.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Runs on every tap, even when nothing changed, and rebinds all rows so check marks
            // are redrawn from isChecked.
            notifyDataSetChanged();
        }
    }

}
