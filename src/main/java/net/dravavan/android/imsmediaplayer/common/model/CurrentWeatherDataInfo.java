/*
 * Holds the current-weather part of a JSON reply filled in by Gson, which maps the Symbol and
 * Temperature keys onto two nested objects that are only read back through getters.
 */
package net.dravavan.android.imsmediaplayer.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentWeatherDataInfo implements Serializable {

  private static final long serialVersionUID = -1956861908488732538L;

  /**
   * Stays null when the JSON has no Symbol key.
   */
  @SerializedName("Symbol")
  private SymbolWeatherDataInfo symbolWeatherInfo;

  @SerializedName("Temperature")
  private TemperatureWeatherDataInfo temperatureWeatherInfo;

  public SymbolWeatherDataInfo getSymbolWeatherInfo() {
    return symbolWeatherInfo;
  }

  public TemperatureWeatherDataInfo getTemperatureWeatherInfo() {
    return temperatureWeatherInfo;
  }
}
