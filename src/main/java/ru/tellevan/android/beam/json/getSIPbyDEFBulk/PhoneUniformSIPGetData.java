/*
 * Applies one Operation to every PhoneUniformSIP in a list and collects the results in a new list
 * of the same length and order. This lets PhoneUniformSIP reuse one loop for each field it
 * extracts.
 */
package ru.tellevan.android.beam.json.getSIPbyDEFBulk;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.Operation;

public class PhoneUniformSIPGetData<A> {
  private final Operation<A, PhoneUniformSIP> operation;

  public PhoneUniformSIPGetData(Operation<A, PhoneUniformSIP> operation) {
    this.operation = operation;
  }

  public List<A> getData(List<PhoneUniformSIP> phoneUniformSIPs) {
    List<A> result = new ArrayList<A>();
    for (PhoneUniformSIP phoneUniformSIP : phoneUniformSIPs) {
      result.add(operation.calculate(phoneUniformSIP));
    }
    return result;
  }
}
