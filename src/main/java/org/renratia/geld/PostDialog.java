/*
 * Edits a post through a clone: the form is filled from the post, rules are added, edited and
 * removed in a list model, and only ok() writes the form into the clone, hands the post's own rule
 * list to it and passes both to the post manager. The parent choices come from walking the
 * top-level post list recursively, leaving out the edited post and everything below it. After
 * saving, the shared top-level list is brought in line with the post's new parent. The cancelled
 * flag stays true unless ok() completes.
 */
package org.renratia.geld;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.AmountRule;
import org.renratia.geld.domain.CounterAccountRule;
import org.renratia.geld.domain.Currency;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.PatternRule;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.PostRule;
import org.renratia.geld.util.BigDecimalStringConverter;

/**
 * Edits a copy of a post: its name, description, parent, currency, start balance and rules. When
 * the user accepts, the post takes over the copy's values and is saved.
 */
public class PostDialog extends GeldDialog {
    /**
     * @param posts The top-level posts, which a post joins or leaves when its parent changes.
     * @param readOnly Whether the post is only shown, not changed.
     */
    public PostDialog(Frame parent, boolean modal, GeldApp app, List<Account> accounts, List<Post> posts, Post post, boolean readOnly) {
        super(parent, modal);
        this.app = app;
        this.posts = posts;
        this.post = post;
        // The clone collects the edits, so the original post only changes when changePost receives
        // both.
        editedPost = (Post) post.clone();
        initComponents();
        nameField.setText(post.getName());
        descriptionField.setText(post.getDescription());
        final List<Post> parents = new ArrayList<Post>();
        // The null first entry offers no parent, which makes the post top-level.
        parents.add(null);
        // Example: with top-level A (child B) and C, editing B gives the choices null, A, C, and
        // editing A gives null, C.
        addPossibleParents(posts, parents);
        parentComboBox.setModel(new DefaultComboBoxModel<Post>(parents.toArray(new Post[0])));
        parentComboBox.setSelectedItem(post.getParent());
        // The combo box is only disabled, so ok() still writes its current parent back.
        parentComboBox.setEnabled(! (post instanceof IntraAccountTransactionsPost));
        currencyComboBox.setSelectedItem(post.getCurrency());
        startBalanceField.setText((post.getStartBalance() != null) ? AMOUNT_CONVERTER.convertForward(post.getStartBalance()) : "");
        // The box is checked when all rules must match, the reverse of the post's any-rule flag;
        // ok() inverts it back.
        allRulesCheckBox.setSelected(! post.isAnyRuleMatches());
        // The model is filled from the clone's rules; the rule buttons change entries only in this
        // model until ok().
        for (PostRule rule: editedPost.getRules()) {
            rulesModel.addElement(rule);
        }
        // Read-only only disables accepting; fields and rule buttons stay usable, but nothing is
        // written.
        okButton.setEnabled(! readOnly);
        setLocationRelativeTo(parent);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    // Actions

    @Action
    public void ok() {
        // A blank name is refused and the name is stored trimmed; a blank start balance means
        // none, stored as null.
        if (nameField.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Vul de naam van de post in.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        final BigDecimal startBalance;
        try {
            // Parsing is left to the converter, whose IllegalArgumentException is reported and
            // keeps the dialog open with nothing written.
            startBalance = startBalanceField.getText().trim().isEmpty() ? null : AMOUNT_CONVERTER.convertReverse(startBalanceField.getText());
        } catch (IllegalArgumentException e) {
            JOptionPane.showMessageDialog(this, "Het start saldo is geen geldig bedrag.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
            return;
        }
        editedPost.setName(nameField.getText().trim());
        editedPost.setDescription(descriptionField.getText().trim());
        // Null here is the no-parent entry added in the constructor.
        editedPost.setParent((Post) parentComboBox.getSelectedItem());
        editedPost.setCurrency((Currency) currencyComboBox.getSelectedItem());
        editedPost.setStartBalance(startBalance);
        editedPost.setAnyRuleMatches(! allRulesCheckBox.isSelected());
        // The post's own list takes the edited rules, so that saving it deletes the rules removed
        final List<PostRule> rules = post.getRules();
        rules.clear();
        rules.addAll(Collections.list(rulesModel.elements()));
        editedPost.setRules(rules);
        // From here the original post carries the edits, so the check below reads its new parent.
        app.getPostManager().changePost(post, editedPost);
        // Only top-level posts stand in the list
        if (post.getParent() == null) {
            // The contains check keeps a post that was already top-level from being added twice;
            // moving it below another post takes it out of the list.
            if (! posts.contains(post)) {
                posts.add(post);
            }
        } else {
            posts.remove(post);
        }
        cancelled = false;
        dispose();
    }

    @Action
    public void cancel() {
        dispose();
    }

    @Action
    public void addPatternRule() {
        // The rule dialog is modal, so setVisible in addRule blocks until it closes; the new rule
        // is kept only if accepted.
        addRule(new PatternRuleEditDialog(null, true, new PatternRule()));
    }

    @Action
    public void addCounterAccountRule() {
        addRule(new CounterAccountRuleEditDialog(null, true, new CounterAccountRule()));
    }

    @Action
    public void addAmountRule() {
        addRule(new AmountRuleEditDialog(null, true, new AmountRule()));
    }

    @Action
    public void editRule() {
        // Returns -1 when nothing is selected, and then nothing happens.
        final int index = rulesList.getSelectedIndex();
        if (index != -1) {
            final PostRule rule = rulesModel.get(index);
            final RuleEditDialog<?> dialog;
            if (rule instanceof PatternRule) {
                dialog = new PatternRuleEditDialog(null, true, (PatternRule) rule);
            } else if (rule instanceof CounterAccountRule) {
                dialog = new CounterAccountRuleEditDialog(null, true, (CounterAccountRule) rule);
            } else {
                // Any rule that is neither a pattern nor a counter-account rule is treated as an
                // amount rule.
                dialog = new AmountRuleEditDialog(null, true, (AmountRule) rule);
            }
            dialog.setVisible(true);
            if (! dialog.isCancelled()) {
                // The dialog changed the rule in place; setting it at the same index makes the
                // list redraw its new text.
                rulesModel.set(index, rule);
            }
        }
    }

    @Action
    public void removeRule() {
        if (rulesList.getSelectedIndex() != -1) {
            rulesModel.remove(rulesList.getSelectedIndex());
        }
    }

    // Private methods

    private void addRule(RuleEditDialog<?> dialog) {
        dialog.setVisible(true);
        if (! dialog.isCancelled()) {
            rulesModel.addElement(dialog.getRule());
        }
    }

    /**
     * Every post can be the parent, except the post itself and the posts below it.
     */
    private void addPossibleParents(List<Post> candidates, List<Post> parents) {
        for (Post candidate: candidates) {
            // Comparison is by identity; skipping the edited post also skips the recursion into
            // its children, so none of them can become its parent.
            if (candidate != post) {
                parents.add(candidate);
                addPossibleParents(candidate.getChildren(), parents);
            }
        }
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel(), jLabel2 = new JLabel(), jLabel3 = new JLabel(), jLabel4 = new JLabel(), jLabel5 = new JLabel(), jLabel6 = new JLabel();
        nameField = new JTextField(30);
        descriptionField = new JTextField(30);
        parentComboBox = new JComboBox<Post>();
        currencyComboBox = new JComboBox<Currency>(Currency.values());
        startBalanceField = new JTextField(10);
        allRulesCheckBox = new JCheckBox();
        rulesModel = new DefaultListModel<PostRule>();
        rulesList = new JList<PostRule>(rulesModel);
        rulesList.setVisibleRowCount(6);
        JScrollPane jScrollPane1 = new JScrollPane(rulesList);
        JPanel rulesButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        okButton = new JButton();
        JButton cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(PostDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        allRulesCheckBox.setText(resourceMap.getString("allRulesCheckBox.text")); // NOI18N
        nameField.setName("nameField"); // NOI18N
        descriptionField.setName("descriptionField"); // NOI18N
        parentComboBox.setName("parentComboBox"); // NOI18N
        currencyComboBox.setName("currencyComboBox"); // NOI18N
        startBalanceField.setName("startBalanceField"); // NOI18N
        allRulesCheckBox.setName("allRulesCheckBox"); // NOI18N
        rulesList.setName("rulesList"); // NOI18N

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(PostDialog.class, this);
        // Each button takes its text and handler from the @Action method with the same name.
        for (String action: new String[] {"addPatternRule", "addCounterAccountRule", "addAmountRule", "editRule", "removeRule"}) {
            rulesButtonPanel.add(new JButton(actionMap.get(action)));
        }
        okButton.setAction(actionMap.get("ok")); // NOI18N
        cancelButton.setAction(actionMap.get("cancel")); // NOI18N
        // Labels and fields are paired row by row; the empty labels stand beside the check box and
        // the rule buttons so both arrays have eight entries.
        layoutForm(new JComponent[] {jLabel1, jLabel2, jLabel3, jLabel4, jLabel5, new JLabel(), jLabel6, new JLabel()},
            new JComponent[] {nameField, descriptionField, parentComboBox, currencyComboBox, startBalanceField, allRulesCheckBox, jScrollPane1, rulesButtonPanel}, okButton, cancelButton);
    }

    private final GeldApp app;
    private final List<Post> posts;
    private final Post post, editedPost;
    /**
     * Closing the window or cancelling leaves this true.
     */
    private boolean cancelled = true;
    private JTextField nameField, descriptionField, startBalanceField;
    private JComboBox<Post> parentComboBox;
    private JComboBox<Currency> currencyComboBox;
    private JCheckBox allRulesCheckBox;
    private DefaultListModel<PostRule> rulesModel;
    private JList<PostRule> rulesList;
    private JButton okButton;

    /**
     * Shared by every dialog; it formats the start balance for the field and parses the typed text
     * back.
     */
    private static final BigDecimalStringConverter AMOUNT_CONVERTER = new BigDecimalStringConverter();
}
