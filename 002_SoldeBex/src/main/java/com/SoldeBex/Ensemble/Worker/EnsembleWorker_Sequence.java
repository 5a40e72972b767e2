package com.SoldeBex.Ensemble.Worker;

public class EnsembleWorker_Sequence
{
}
