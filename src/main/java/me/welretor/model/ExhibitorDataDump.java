package me.welretor.model;

import java.util.List;

/**
 * The data of the exhibitor that the logged-in user works for: the leads its staff scanned.
 */
public class ExhibitorDataDump extends BaseModel {

    private static final long serialVersionUID = 1L;

    private List<Lead> leads;

    public List<Lead> getLeads() {
        return leads;
    }
}
