/*
 * Binds each QuestionView to a row with its question text, a Pass/Fail/N/A radio group and a
 * comment box. The listeners that write back to the model are attached once, when each holder is
 * created, and act on whichever question the holder currently points to. Binding puts that pointer
 * in place only after the widgets are filled. SetMarked keeps one marked position and redraws the
 * row it is given.
 */
package com.welsazo.spansetau.adapters.lists;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsazo.spansetau.R;
import com.welsazo.spansetau.models.view.QuestionView;

import java.util.ArrayList;

/**
 * Inspection questions. Each row edits its QuestionView in place: Pass sets Response_ID 1, Fail 0
 * and N/A 2, and the comment box sets Comment_Text. A marked row (SetMarked) is shown in red.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private Context context;
    private ArrayList<QuestionView> questions;
    /**
     * -1 means no row is marked, and only one position is stored at a time. For example,
     * SetMarked(4, true) after SetMarked(2, true) makes 4 the marked row.
     */
    private int markedPosition = -1;

    public QuestionAdapter(Context context, ArrayList<QuestionView> questions) {
        this.context = context;
        this.questions = questions;
    }

    /**
     * Unmarking a row that is not the marked one leaves the mark where it is. For example,
     * SetMarked(3, false) while 5 is marked changes nothing but still redraws row 3.
     */
    public void SetMarked(int position, boolean marked) {
        if (marked) {
            markedPosition = position;
        } else if (markedPosition == position) {
            markedPosition = -1;
        }
        notifyItemChanged(position);
    }

    /** The listeners write to the row's current question; binding clears it first so they stay quiet. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * This is the target of the listeners. It is null between binds, and while it is null the
         * listeners write nothing.
         */
        QuestionView question;
        TextView txtQuestion;
        RadioGroup rgResponse;
        EditText txtComment;

        public ViewHolder(View v) {
            super(v);
            txtQuestion = v.findViewById(R.id.txtQuestion);
            rgResponse = v.findViewById(R.id.rgResponse);
            txtComment = v.findViewById(R.id.txtComment);

            rgResponse.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (question == null) return;
                    // Any checked id other than the three buttons, such as -1 after clearCheck,
                    // leaves Response_ID as it was.
                    if (checkedId == R.id.rbPass) question.Response_ID = 1;
                    else if (checkedId == R.id.rbFail) question.Response_ID = 0;
                    else if (checkedId == R.id.rbNA) question.Response_ID = 2;
                }
            });
            txtComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if (question != null) question.Comment_Text = s.toString();
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the context given to the constructor, not from the parent's
        // context.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        QuestionView q = questions.get(position);
        // check, clearCheck and setText below all fire the listeners. Without this step, a
        // recycled holder would write the new row's answer and comment into the question it showed
        // before.
        holder.question = null;
        holder.txtQuestion.setText(q.Question);
        // Response_ID is boxed: null clears the group, 1 checks Pass and 0 checks Fail. Any other
        // value, for example 2 or 7, checks N/A.
        if (q.Response_ID == null) holder.rgResponse.clearCheck();
        else if (q.Response_ID == 1) holder.rgResponse.check(R.id.rbPass);
        else if (q.Response_ID == 0) holder.rgResponse.check(R.id.rbFail);
        else holder.rgResponse.check(R.id.rbNA);
        holder.txtComment.setText(q.Comment_Text);
        // Every bind sets the colour, either red or transparent, so a recycled row never keeps an
        // old mark.
        holder.itemView.setBackgroundColor(position == markedPosition ? Color.parseColor("#FFCDD2") : Color.TRANSPARENT);
        // The pointer is set last, so only edits the user makes from now on reach this question.
        holder.question = q;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
