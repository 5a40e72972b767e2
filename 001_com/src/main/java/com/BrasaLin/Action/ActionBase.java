/*
 * Holds the shared state of one runnable action: progress, status and failure text, run flags, a
 * parameter tree and a weak link to its runner. Subclasses supply execute, and the other instance
 * members are plain fields or accessors that a runner or view reads and writes. Parameters
 * round-trip through XML: saveParameters appends a child element filled from the tree, and
 * loadParameters clears the tree, reads a named child if present and then calls the
 * onParametersLoaded hook. A class-wide debugging flag makes each constructor bump a counter kept
 * by RefractionContext.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.IAction_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.lang.ref.WeakReference;

import org.w3c.dom.Element;

public abstract class ActionBase implements IAction_Base
{
    /**
     * Static initialization completes before any instance exists, so this initializer can read the
     * resource table built at the bottom of the class.
     */
    public String actionName = m_resources[0];
    public JavaSeisViewer state = JavaSeisViewer.Pending;
    public double percentDone = 0.0;
    public boolean failed = false;
    public String failureReason = "";
    public String finishMessage = "";
    public String statusMessage = "";
    public double subTaskPercentDone = 0.0;
    public String subTaskStatusMessage = "";
    public int limit = 128;
    public ParameterTree parameters = new ParameterTree();
    public boolean cancelRequested = false;
    /**
     * Weak, so an action does not keep its runner reachable, and get() on this reference can
     * return null.
     */
    public WeakReference<ActionRunner> owner = null;
    public boolean busy = false;
    public boolean paused = false;
    public boolean stopped = false;
    public boolean enabled = true;
    public IProgressMonitor monitor;
    public String description = "";
    public boolean visible = false;
    public boolean modal = false;
    public boolean logEnabled = true;

    /**
     * The counter is read, incremented and written back in three separate steps through
     * RefractionContext, and only while the class-wide debugging flag is set.
     */
    public ActionBase() {
        if (isDebugging()) {
            int counter = RefractionContext.getCounter();
            counter++;
            RefractionContext.setCounter(counter);
        }
    }

    public boolean getFailed() {
        return this.failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public double getPercentDone() {
        return this.percentDone;
    }

    public void setPercentDone(double percentDone) {
        this.percentDone = percentDone;
    }

    public String getStatusMessage() {
        return this.statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getFailureReason() {
        return this.failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public String getFinishMessage() {
        return this.finishMessage;
    }

    public void setFinishMessage(String finishMessage) {
        this.finishMessage = finishMessage;
    }

    public double getSubTaskPercentDone() {
        return this.subTaskPercentDone;
    }

    public void setSubTaskPercentDone(double subTaskPercentDone) {
        this.subTaskPercentDone = subTaskPercentDone;
    }

    public String getSubTaskStatusMessage() {
        return this.subTaskStatusMessage;
    }

    public void setSubTaskStatusMessage(String subTaskStatusMessage) {
        this.subTaskStatusMessage = subTaskStatusMessage;
    }

    /**
     * Subclasses do the action's work here and return a boolean result; the anonymous action in
     * ActionRegistry.run always returns true.
     */
    public abstract boolean execute(IProgressMonitor iProgressMonitor);

    /**
     * The element is created from n's owner document so it can be appended to n; writeToNode fills
     * it before it is attached, and any failure is recorded with ExceptionMonitor and then
     * rethrown.
     */
    public void saveParameters(Element n) throws Exception {
        try {
            Element e = n.getOwnerDocument().createElement(m_resources[1]);
            this.parameters.writeToNode(e, false, false);
            n.appendChild(e);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw wrapError(ex);
        }
    }

    public void loadParameters(Element n) throws Exception {
        try {
            // Clearing first means a node without the expected child leaves the tree empty instead
            // of keeping earlier values.
            this.parameters.clear();
            Element pn = Tools_XML.getChildWithTagName(n, m_resources[2], false);
            if (pn != null) {
                this.parameters.readFromNode(pn);
            }
            // Runs even when no parameter child was found, so overrides also see the emptied tree.
            onParametersLoaded();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw wrapError(ex);
        }
    }

    protected void onParametersLoaded() {
    }

    /**
     * Static, so setDebugging changes behaviour for every ActionBase, ActionProgressMonitor and
     * ActionRegistry that checks isDebugging or isRelease.
     */
    private static boolean refractionAssistEnabled = false;
    
    public static void setDebugging(boolean refractionAssistEnabled) {
        ActionBase.refractionAssistEnabled = refractionAssistEnabled;
    }
    
    public static boolean isDebugging() {
        return refractionAssistEnabled;
    }
    
    public static boolean isRelease() {
        return !isDebugging();
    }

    /**
     * Hands back the same exception, so callers rethrow the original type and stack trace.
     */
    private static Exception wrapError(Exception localException) {
        return localException;
    }

    /**
     * Filled once by the static block below; index 0 names new actions, and indexes 1 and 2 are
     * the XML tag names used by saveParameters and loadParameters.
     */
    private static final String[] m_resources;

    // decode the string table
    static {
        // Class initialization turns debugging off before any constructor can check it.
        setDebugging(false);
        String[] localObject = new String[3];
        java.util.Arrays.fill(localObject, "");
        String str = "";
        int k = 5;
        int n = 0;
        int ofs = -1;

        while (str.length() > 0) {
            ofs++;
            char[] arrayOfChar = str.substring(ofs, ofs + k).toCharArray();
            for (int i1 = 0; i1 < arrayOfChar.length; i1++) {
                int key;
                switch (i1 % 7) {
                    case 0:
                        key = 24;
                        break;
                    case 1:
                        key = 39;
                        break;
                    case 2:
                        key = 62;
                        break;
                    case 3:
                        key = 56;
                        break;
                    case 4:
                        key = 25;
                        break;
                    case 5:
                        key = 73;
                        break;
                    default:
                        key = 58;
                        break;
                }
                arrayOfChar[i1] = (char) (arrayOfChar[i1] ^ (119 ^ key));
            }
            localObject[(n++)] = (new String(arrayOfChar).intern());
            if ((ofs += k) >= str.length()) {
                break;
            }
            k = str.charAt(ofs);
        }
        m_resources = localObject;
    }
}
