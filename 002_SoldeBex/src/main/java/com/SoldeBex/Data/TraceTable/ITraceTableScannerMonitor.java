package com.SoldeBex.Data.TraceTable;

//base interface for anyone receiving a report from
 //a scan of the trace table (either a single column or the
 //entire file)
 public interface ITraceTableScannerMonitor{
   void setPercentDone(double percentDone);
   void setMessage(String message);
 }
