package com.BrasaLin.Action;

/**
 * States of an action, from queued to its end.
 */
public enum JavaSeisViewer
{
    /**
     * ActionRunner sets every state here except Pending; Paused comes only from togglePause.
     */
    Pending, Running, Paused, Finished, Failed, Cancelled
}
