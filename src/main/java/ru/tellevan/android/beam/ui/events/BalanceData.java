/*
 * Wraps a balance result that holds either a parsed balance reply or a list of parser errors, so
 * it can travel as event data.
 */
package ru.tellevan.android.beam.ui.events;

import java.util.List;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;

/**
 * Класс, в который приходит баланс и ошибки сервиса баланса
 *
 *
 **/
public class BalanceData extends Either<JSONBalanceResponse, List<JSONParserError>> {
    /**
     * Copies both sides of the given Either; a null argument throws NullPointerException.
     */
    public BalanceData(Either<JSONBalanceResponse, List<JSONParserError>> balance) {
        super(balance.getA(), balance.getB());
    }
}
