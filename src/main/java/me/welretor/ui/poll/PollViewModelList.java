package me.welretor.ui.poll;

/**
 * The polls of a screen, as read from the poll table.
 */
public class PollViewModelList {

    public interface PollQuery {
        String[] PROJECTION = {"poll_id", "poll_question", "poll_choices", "poll_answer"};

        int POLL_ID_INDEX = 0;
        int QUESTION_INDEX = 1;
        int CHOICES_INDEX = 2;
        int ANSWER_INDEX = 3;
    }
}
