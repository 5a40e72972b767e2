package com.SoldeBex.Ensemble.Worker;

public abstract class EnsembleWorker_Base
{
}
