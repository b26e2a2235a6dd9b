package adapter;

/**
 * Receives the edit and delete taps on a row of FamilyProtectorMemberAdapter.
 */
public interface OnFamilyItemClickListener {
    void OnDeleteClicked(int position, FamilyProtectorModal member);

    void OnEditClicked(int position, FamilyProtectorModal member);
}
