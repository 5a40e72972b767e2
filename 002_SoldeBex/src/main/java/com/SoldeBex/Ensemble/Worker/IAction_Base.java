package com.SoldeBex.Ensemble.Worker;

public interface IAction_Base
{
}
