package me.welretor.ui.speaker.details;

import org.apache.commons.lang3.StringUtils;

/**
 * What a speaker row shows.
 */
public class SpeakerViewModel {

    /**
     * @return "title, company", or whichever of the two is set
     */
    public static CharSequence createSpeakerTitleText(String title, String company) {
        if (StringUtils.isNotBlank(title) && StringUtils.isNotBlank(company)) {
            return title.trim() + ", " + company.trim();
        }
        // Blank values count as absent. ("CTO", " ") gives "CTO", (null, " Lab ") gives "Lab", and
        // two blanks give "".
        return StringUtils.isNotBlank(title) ? title.trim() : (company == null ? "" : company.trim());
    }
}
