package org.renratia.geld;

import java.awt.Frame;

import org.renratia.geld.domain.PostRule;

/**
 * Base dialog for editing a single rule; callers read isCancelled() after the modal dialog closes.
 */
public abstract class RuleEditDialog<T extends PostRule> extends GeldDialog {
    protected RuleEditDialog(Frame parent, boolean modal, T rule) {
        super(parent, modal);
        this.rule = rule;
    }
    
    /**
     * Get the rule that is being edited.
     * 
     * @return The rule that is being edited by this dialogue.
     */
    public final T getRule() {
        return rule;
    }
    
    /**
     * Whether the dialogue was cancelled.
     * 
     * @return <code>true</code> if the dialogue was cancelled.
     */
    public final boolean isCancelled() {
        return cancelled;
    }
    
    protected final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
        dispose();
    }

    private final T rule;
    /**
     * Starts as true, so any way of closing the dialog counts as cancelled unless a subclass calls
     * setCancelled(false).
     */
    private boolean cancelled = true;
}
