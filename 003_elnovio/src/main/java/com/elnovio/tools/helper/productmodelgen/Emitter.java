/*
 * Writes lines to every registered output stream, each followed by a line break and an immediate
 * flush. emit first expands the lines through the Generator passed in. emitUnprocessed writes them
 * unchanged, which is how fixed header and footer lines are written. Outputs must be added before
 * emitting, and dispose closes every writer.
 */
package com.elnovio.tools.helper.productmodelgen;

import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Emitter {
  private List<BufferedWriter> _writers = new ArrayList<BufferedWriter>();
  private Generator _gen;

  public Emitter(Generator g) {
    _gen = g;
  }

  public void addOutput(OutputStream os) {
    BufferedWriter bw = new BufferedWriter(StreamUtil.getOutputStreamWriter(os));
    _writers.add(bw);
  }

  public void emit(List<String> chunk) {
    List<String> chunks = _gen.process(chunk);
    for (String s : chunks) {
      writeChunk(s);
    }
  }

  public void emitUnprocessed(List<String> chunk) {
    for (String s : chunk) {
      writeChunk(s);
    }
  }

  private void writeChunk(String str) {
    for (BufferedWriter bufferedWriter : _writers) {
      try {
        bufferedWriter.write(str);
        bufferedWriter.newLine();
        bufferedWriter.flush();
      } catch (IOException e) {
        // A failing writer is reported and skipped, so the remaining outputs still receive the
        // line.
        e.printStackTrace();
      }
    }
  }

  public void dispose() {
    for (BufferedWriter bufferedWriter : _writers) {
      try {
        bufferedWriter.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
